package com.dorlevel.blood.net;

/**
 * 交给 IKxmlEventListener 的 XML 解析器
 */
public class KXmlParser extends org.kxml2.io.KXmlParser {

}

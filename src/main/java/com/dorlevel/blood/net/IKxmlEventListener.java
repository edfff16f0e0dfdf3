/*
 * Receives the KXmlParser at each start and end tag, plus a no-argument error callback.
 */
package com.dorlevel.blood.net;

public interface IKxmlEventListener {

	void onStartTag(KXmlParser xmlParser);

	void onEndTag(KXmlParser xmlParser);

	void onError();
}

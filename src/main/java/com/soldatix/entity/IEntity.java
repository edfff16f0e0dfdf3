package com.soldatix.entity;

import java.io.Serializable;

/**
 * 
 * 数据实体属性接口
 * 
 */
public interface IEntity extends Serializable {

}

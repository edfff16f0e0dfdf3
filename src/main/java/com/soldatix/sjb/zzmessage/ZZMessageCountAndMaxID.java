package com.soldatix.sjb.zzmessage;

import com.google.gson.annotations.Expose;
import com.soldatix.entity.IEntity;

/**
 * 封装站内消息总条数及用户最大的ID
 */
public class ZZMessageCountAndMaxID implements IEntity {

		@Expose private String count;
		@Expose private String maxID;
		/**
		 * @return the count
		 */
		public String getCount() {
			return count;
		}
		/**
		 * @param count the count to set
		 */
		public void setCount(String count) {
			this.count = count;
		}
		/**
		 * @return the maxID
		 */
		public String getMaxID() {
			return maxID;
		}
		/**
		 * @param maxID the maxID to set
		 */
		public void setMaxID(String maxID) {
			this.maxID = maxID;
		}

		private static final long serialVersionUID = 1499945913667318357L;



}

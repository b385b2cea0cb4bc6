/*
 * Plain data shape that Gson fills by field name from the product answer; it has no setters, so
 * its values come only from deserialization.
 */
package com.SolsaNia.utils;

import java.util.List;

/**
 * Gson shape of the tool/products answer: obj.wxts and the product types (ftype), each with its
 * categories (blist).
 */
public class DataBean {
	/**
	 * Gson leaves this null when the answer has no obj key.
	 */
	private ObjBean obj;

	public ObjBean getObj() {
		return obj;
	}

	public static class ObjBean {
		private String wxts;
		private List<FtypeBean> ftype;

		public List<FtypeBean> getFtype() {
			return ftype;
		}

		/**
		 * One product type, with its name and its category list.
		 */
		public static class FtypeBean {
			private String tname;
			private List<BlistBean> blist;

			public String getTname() {
				return tname;
			}

			public List<BlistBean> getBlist() {
				return blist;
			}

			/**
			 * One category; id and bsel stay 0 when their keys are absent from the answer.
			 */
			public static class BlistBean {
				private int id;
				private String tname;
				private String icon;
				private int bsel;

				public int getId() {
					return id;
				}

				public String getTname() {
					return tname;
				}

				public String getIcon() {
					return icon;
				}

				public int getBsel() {
					return bsel;
				}
			}
		}
	}
}

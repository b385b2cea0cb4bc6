package com.SolsaNia.utils;

/**
 * Shape of the tool/productList answer: obj.list holds the products (id, icon, pname).
 */
public class Data2Bean {

	/**
	 * Field names are the answer's keys.
	 */
	public static class ObjBean {

		public static class ListBean {
			private int id;
			private String icon;
			private String pname;

			public int getId() {
				return id;
			}

			public void setId(int id) {
				this.id = id;
			}

			public String getIcon() {
				return icon;
			}

			public void setIcon(String icon) {
				this.icon = icon;
			}

			public String getPname() {
				return pname;
			}

			public void setPname(String pname) {
				this.pname = pname;
			}
		}
	}
}

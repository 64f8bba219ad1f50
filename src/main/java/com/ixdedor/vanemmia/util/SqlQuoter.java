package com.ixdedor.vanemmia.util;

public class SqlQuoter {
	
	/**
	 * null gives null. Example: O'Neil becomes 'O&#39Neil', with no bare quote inside.
	 */
	public static String quote(String string){
		String out;
		if(string == null){
			out = null;
		}else{
			StringBuffer sqlBuffer = new StringBuffer();
			string = string.replaceAll("'", "&#39");
			sqlBuffer.append("'").append(new StringBuffer(string)).append("'");
			out = sqlBuffer.toString();
		}
		
		return out;
	}
}

package com.easemob.apicloud.mudel.huanxin.domain;

/**
 * The reply that the module serialises with Gson: "status" and the payload under "result".
 */
public class Result {

	public boolean status;

	/**
	 * Declared as Object, so Gson writes the JSON shape that the runtime type of the payload has.
	 */
	public Object result;
}

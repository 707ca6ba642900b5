package kd.bos.yzj.model;

/**
 * One request to the service and its result. Success, msg and response are filled by YzjUtils.
 */
public class YzjData {
	private String api;
	/**
	 * A Map, or anything JSON can write.
	 */
	private Object params;
	/**
	 * Get-all requests wait longer for the answer.
	 */
	private boolean getAll;
	private boolean success;
	private String msg;
	private String response;

	public String getApi() {
		return api;
	}

	public void setApi(String api) {
		this.api = api;
	}

	public Object getParams() {
		return params;
	}

	public void setParams(Object params) {
		this.params = params;
	}

	public boolean isGetAll() {
		return getAll;
	}

	public void setGetAll(boolean getAll) {
		this.getAll = getAll;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

}

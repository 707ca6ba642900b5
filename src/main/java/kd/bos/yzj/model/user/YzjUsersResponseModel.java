package kd.bos.yzj.model.user;

import java.util.List;
import java.util.Map;

/**
 * The service's answer to a users request: the envelope fields and one map a user in data.
 */
public class YzjUsersResponseModel {
	private boolean success;
	private int errorCode;
	private String error;
	private List<Map<String, Object>> data;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public List<Map<String, Object>> getData() {
		return data;
	}

	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}

}

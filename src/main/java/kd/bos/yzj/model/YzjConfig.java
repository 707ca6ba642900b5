package kd.bos.yzj.model;

/**
 * The connection settings that YzjUtils posts with.
 */
public class YzjConfig {
	/**
	 * The service's base address; each request's api is appended to it.
	 */
	private String url;
	private String eid;
	/**
	 * Base64 text of the AES key that the request data is encrypted with.
	 */
	private String key;
	/**
	 * When true, the token travels in the address and the data is sent unencrypted.
	 */
	private boolean apiUseToken;
	private String token;
	/**
	 * How many attempts a request makes. 0 or less sends nothing.
	 */
	private int retryCount;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isApiUseToken() {
		return apiUseToken;
	}

	public void setApiUseToken(boolean apiUseToken) {
		this.apiUseToken = apiUseToken;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

}

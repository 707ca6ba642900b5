/*
 * Carries one user's profile as it is sent to and read from the remote user API. It is a plain
 * mutable bean with no checks: the required and length notes on the fields are not enforced
 * anywhere in it. The two full constructors fill the usual profile values and also set weights to
 * 1 and regSource to "NextERP"; the int one boxes its type and delegates to the Integer one.
 * Besides the profile, it holds old and new part-time job and charge-org lists, superiors to add
 * and remove, and a result flag and message for an operation. When YzjUtils logs a list of these
 * under "persons", it writes only openId and name.
 */
package kd.bos.yzj.model.user;

import java.util.List;
import java.util.Map;

public class YzjUserModel {
	/**
	 * 非必填
	 */
	private YzjUserAccount account;
	/**
	 * 必填,字段长度不要超过50
	 */
	private String openId = "";
	/**
	 * 必填,字段长度不要超过50
	 */
	private String leaderOpenId = "";
	/**
	 * 必填
	 */
	private String name;
	/**
	 * 必填
	 */
	private String photoUrl;
	/**
	 * 非必填
	 */
	private String phone;
	/**
	 * 是否隐藏电话号码。 0：显示， 1：隐藏，默认为0 ，若用户已删, 
	 * 对应superUser接口可观察到状态 (isHidePhoneNumber: 1)， 结果字段对应上一句的phone (phoneNumber = null). PS：传入phone (phoneNumber不为空)时，值无效
	 */
	private String isHidePhone = "0";
	/**
	 * 非必填
	 */
	private String email;
	/**
	 * 必填
	 */
	private String identityId;
	/**
	 * 必填
	 */
	private long departmentID;
	/**
	 * 必填
	 */
	private String yzjOrgId;
	/**
	 * 必填
	 */
	private String department;
	/**
	 * 必填
	 */
	private String jobTitle;
	/**
	 * 非必填
	 */
	private String gender;
	/**
	 * 非必填
	 */
	private String birthday;
	/**
	 * 必填 
	 * 员工状态, 0:正常(默认), 1:停用(离职), 2:待离职(离职中,开发者可以设置离职日期),
	 */
	private String status;
	/**
	 * 必填
	 */
	private int weights;
	/**
	 * 非必填,
	 * 员工属性，1:实习生， 2:试用期，3:合同制(默认)，4:劳务派遣, 5:兼职员工, 6:退休返聘
	 */
	private int orgUserType;
	/**
	 * Set to "NextERP" by both full constructors and left null by the no-argument one.
	 */
	private String regSource;
	/**
	 * False until setOperSuccess is called; nothing else in this class changes it.
	 */
	private boolean OperSuccess = false;
	private String operMsg;
	/**
	 * 原兼职信息
	 */
	private List<Map<String, String>> oldPartJob;
	/**
	 * 非必填
	 * 兼职信息,允许一个人属于多个组织作为兼职
	 */ 
	private List<Map<String, String>> PartJob;
	/**
	 * 非必填
	 * 用户的工号
	 */
	private String jobNo;
	/**
	 * 原分管数据
	 */
	private List<String> oldChargeOrgList;
	/**
	 * 非必填
	 * 分管数据
	 */
	private List<String> chargeOrgList;
	/**
	 * 非必填
	 * 上级集合对象
	 * PS：上级姓名对应openID
	 */
	private List<String> addSuperiorList;
	/**
	 * 非必填
	 */
	private List<String> deleteSuperiorList;

	/**
	 * Leaves openId and leaderOpenId as empty strings, isHidePhone as "0", and weights,
	 * orgUserType and departmentID as 0. Every other field is null, regSource included.
	 */
	public YzjUserModel() {
	}

	/**
	 * Fields outside the parameter list keep their defaults, such as leaderOpenId, yzjOrgId,
	 * account and the job, charge and superior lists. Values are stored as given, with no length
	 * or null checks.
	 */
	public YzjUserModel(String name, String photoUrl, String phone, String email, String identityId, long departmentID,
			String department, String jobTitle, Integer orgUserType, String gender, String birthday, String status,
			String openID, String jobNo) {
		this.openId = openID;
		this.weights = 1;
		this.regSource = "NextERP";
		this.name = name;
		this.photoUrl = photoUrl;
		this.phone = phone;
		this.email = email;
		this.identityId = identityId;
		this.departmentID = departmentID;
		this.department = department;
		this.jobTitle = jobTitle;
		// Unboxing null would throw NullPointerException, so a null type leaves the field at 0;
		// passing null and passing 0 therefore give the same object.
		if (orgUserType != null) {
			this.orgUserType = orgUserType;
		}
		this.gender = gender;
		this.birthday = birthday;
		this.status = status;
		this.jobNo = jobNo;
	}

	/**
	 * Java picks this constructor over the Integer one when the argument is a plain int, because
	 * no boxing is needed. It boxes the value and delegates, so a call from here never takes the
	 * null branch above.
	 */
	public YzjUserModel(String name, String photoUrl, String phone, String email, String identityId, long departmentID,
			String department, String jobTitle, int orgUserType, String gender, String birthday, String status,
			String openID, String jobNo) {
		this(name, photoUrl, phone, email, identityId, departmentID, department, jobTitle, Integer.valueOf(orgUserType),
				gender, birthday, status, openID, jobNo);
	}

	public YzjUserAccount getAccount() {
		return account;
	}

	public void setAccount(YzjUserAccount account) {
		this.account = account;
	}

	public String getOpenId() {
		return openId;
	}

	/**
	 * openId starts as "" rather than null, but passing null here replaces that default.
	 */
	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getLeaderOpenId() {
		return leaderOpenId;
	}

	public void setLeaderOpenId(String leaderOpenId) {
		this.leaderOpenId = leaderOpenId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIsHidePhone() {
		return isHidePhone;
	}

	public void setIsHidePhone(String isHidePhone) {
		this.isHidePhone = isHidePhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getJobNo() {
		return jobNo;
	}

	public void setJobNo(String jobNo) {
		this.jobNo = jobNo;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getWeights() {
		return weights;
	}

	/**
	 * A null keeps the current value instead of resetting it, e.g. the 1 set by a full constructor
	 * stays.
	 */
	public void setWeights(Integer weights) {
		if (weights != null)
			this.weights = weights.intValue();
	}

	public void setWeights(int weights) {
		this.weights = weights;
	}

	public int getOrgUserType() {
		return orgUserType;
	}

	/**
	 * A null keeps the current type; the int overload below always overwrites it.
	 */
	public void setOrgUserType(Integer orgUserType) {
		if (orgUserType != null)
			this.orgUserType = orgUserType.intValue();
	}

	public void setOrgUserType(int orgUserType) {
		this.orgUserType = orgUserType;
	}

	public String getRegSource() {
		return regSource;
	}

	public void setRegSource(String regSource) {
		this.regSource = regSource;
	}

	public boolean isOperSuccess() {
		return OperSuccess;
	}

	public void setOperSuccess(boolean operSuccess) {
		OperSuccess = operSuccess;
	}

	public String getOperMsg() {
		return operMsg;
	}

	public void setOperMsg(String operMsg) {
		this.operMsg = operMsg;
	}

	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public String getYzjOrgId() {
		return yzjOrgId;
	}

	public void setYzjOrgId(String yzjOrgId) {
		this.yzjOrgId = yzjOrgId;
	}

	public List<Map<String, String>> getOldPartJob() {
		return oldPartJob;
	}

	public void setOldPartJob(List<Map<String, String>> oldPartJob) {
		this.oldPartJob = oldPartJob;
	}

	/**
	 * Returns the stored list object itself, so any edit the caller makes changes this model's
	 * part-time jobs.
	 */
	public List<Map<String, String>> getPartJob() {
		return this.PartJob;
	}

	public void setPartJob(List<Map<String, String>> partJob) {
		this.PartJob = partJob;
	}

	public String getIdentityId() {
		return identityId;
	}

	public void setIdentityId(String identityId) {
		this.identityId = identityId;
	}

	public List<String> getOldChargeOrgList() {
		return oldChargeOrgList;
	}

	public void setOldChargeOrgList(List<String> oldChargeOrgList) {
		this.oldChargeOrgList = oldChargeOrgList;
	}

	public List<String> getChargeOrgList() {
		return chargeOrgList;
	}

	public void setChargeOrgList(List<String> chargeOrgList) {
		this.chargeOrgList = chargeOrgList;
	}

	public List<String> getAddSuperiorList() {
		return addSuperiorList;
	}

	public void setAddSuperiorList(List<String> addSuperiorList) {
		this.addSuperiorList = addSuperiorList;
	}

	public List<String> getDeleteSuperiorList() {
		return deleteSuperiorList;
	}

	public void setDeleteSuperiorList(List<String> deleteSuperiorList) {
		this.deleteSuperiorList = deleteSuperiorList;
	}

}

package kd.bos.yzj.model.user;

/**
 * A user's account, the type of YzjUserModel.account. Nothing reads a member of it yet.
 */
public class YzjUserAccount {
}

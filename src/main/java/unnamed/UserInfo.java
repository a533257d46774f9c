/*
 * Holds the signed-in user's profile as parsed from a login reply, with nested QQ and WeChat
 * detail objects. parseUserInfo reads the user_info object and copies each optional plain field
 * only when its key exists. It then fills the detail object that matches the source string.
 * getAvatar and getDisplayName fall back to the matching third-party data when the plain fields
 * are empty, so they give full results only after parsing.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private long userId;
    private String phone;
    private String name;
    private String avatar;
    /**
     * Starts as an empty string rather than null, so the switch in getAvatar and the equals checks
     * work before any parse.
     */
    private String source = "";
    /**
     * Both detail objects exist from construction, so their getters never return null. Fields that
     * are never parsed stay null or 0.
     */
    private QqInfo qqInfo = new QqInfo();
    private WechatInfo wechatInfo = new WechatInfo();

    public QqInfo getQqInfo() {
        return qqInfo;
    }

    public WechatInfo getWechatInfo() {
        return wechatInfo;
    }

    public String getAvatar() {
        // A null avatar returns "" with no fallback. Only an empty string triggers the source
        // lookup below.
        if (avatar == null)
            return "";

        if (!avatar.equals(""))
            return avatar;

        // An empty avatar is filled from the matching source's image and cached.
        switch (getSource()) {
            case "qq":
                avatar = getQqInfo().figureUrl;
                break;
            case "wechat":
                avatar = getWechatInfo().headImgUrl;
                break;
        }

        // With an unknown source the avatar stays empty. If the chosen URL is null, null is
        // returned here and stored, and later calls then return "".
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * QQ is checked before WeChat regardless of source. Parsing fills only one of them, so the
     * order matters only when both were set directly.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(name))
            return name;

        if (!TextUtils.isEmpty(qqInfo.nickName))
            return qqInfo.nickName;

        if (!TextUtils.isEmpty(wechatInfo.nickName))
            return wechatInfo.nickName;

        return "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void parseUserInfo(JSONObject data) throws JSONException {
        JSONObject jsonObject = data.optJSONObject("user_info");
        // uid uses optLong, so a missing uid gives 0. The name, phone and avatar keep their
        // earlier values when their keys are absent.
        setUserId(jsonObject.optLong("uid"));
        if (jsonObject.has("name"))
            setName(jsonObject.optString("name"));
        if (jsonObject.has("phone"))
            setPhone(jsonObject.optString("phone"));
        if (jsonObject.has("avatar"))
            setAvatar(jsonObject.optString("avatar"));

        parseThirdPartyInfo(jsonObject);
    }

    private void parseThirdPartyInfo(JSONObject userInfo) throws JSONException {
        // source is required: getString throws JSONException when it is absent, which fails the
        // whole parse. For qq and wechat, every field read with getString or getInt is also
        // required, while the QQ gender is optional. Any other source fills neither detail object.
        setSource(userInfo.getString("source"));
        if (getSource().equals("qq")) {
            JSONObject qqInfo = userInfo.getJSONObject("qq_info");
            getQqInfo().nickName = qqInfo.getString("nick_name");
            getQqInfo().gender = qqInfo.optString("gender");
            getQqInfo().figureUrl = qqInfo.getString("figure_url");
            getQqInfo().openId = qqInfo.getString("open_id");
            getQqInfo().level = qqInfo.getInt("level");
        } else if (getSource().equals("wechat")) {
            JSONObject wechatInfo = userInfo.getJSONObject("wechat_info");
            getWechatInfo().openId = wechatInfo.getString("open_id");
            getWechatInfo().nickName = wechatInfo.getString("nick_name");
            getWechatInfo().country = wechatInfo.getString("country");
            getWechatInfo().province = wechatInfo.getString("province");
            getWechatInfo().city = wechatInfo.getString("city");
            getWechatInfo().headImgUrl = wechatInfo.getString("head_img_url");
            getWechatInfo().sex = wechatInfo.getInt("sex");
        }
    }

    //qq用户信息
    public class QqInfo {
        public String nickName;
        public String gender;
        public String avatarUrl;
        public String figureUrl;
        public String openId;
        public int level;
    }

    //微信用户信息
    public class WechatInfo {
        public String openId;
        public String nickName;
        public String province;
        public String country;
        public String city;
        public int sex;
        public String headImgUrl;
    }
}

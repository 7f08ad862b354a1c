/*
 * Holds one user's profile, pet list, counters, notification bit masks and session flags, and acts
 * as the root for store managers that are built lazily for this account. Every field marked
 * @Expose is written to and read from JSON by AccountManager, whose Gson skips unmarked fields.
 * The store managers are therefore never persisted and are rebuilt on first use after loading.
 * Expiry and session-key reads, and the expiry setter, do not use this object's own fields: they
 * go through AccountManager to the stored login account. updateToLoginAccount writes this object
 * back as that login account.
 */
package callara.client.android.library.account;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.store.local.cache.manager.HttpCacheStoreManager;
import callara.client.android.library.store.local.cache.manager.ImageCacheStoreManager;
import callara.client.android.library.store.local.db.manager.DBStoreManager;
import callara.client.android.library.store.local.file.FaceMapStoreManager;
import callara.client.android.library.store.local.file.FileStoreManager;
import callara.client.android.library.store.local.file.GameStoreManager;
import callara.client.android.library.store.local.file.ThemeStoreManager;
import callara.client.android.library.store.local.sharepre.manager.PreferencesStoreManager;
import callara.client.android.library.store.remote.manager.HttpStoreManager;
import callara.client.android.utils.Helper;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.BitUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class Account {

    /**
     * A uid at or below this value marks a visitor in isVistor, and AccountManager builds its
     * fallback account from it.
     */
    public static final long VISTOR = 0;

    /**
     * Values for mLoginType; nothing in this class reads them back or branches on them.
     */
    public static final int LOGIN_TYPE_MOBILE = 1;
    public static final int LOGIN_TYPE_WEIBO = 2;
    public static final int LOGIN_TYPE_QQ = 3;
    public static final int LOGIN_TYPE_WECHAT = 4;

    /**
     * Distinct single bits (1 and 2), so they can be combined with bitwise OR; no method here
     * tests them.
     */
    public static final int DISABLE_ID_HARDWARE_BEIBEI = 0x1;
    public static final int DISABLE_ID_COMMONWEAL = 0x2;

    /**
     * Set only through setUid. The uid passed to the constructor feeds mUuid alone, so a freshly
     * built Account has mUid 0 and counts as a visitor until setUid runs.
     */
    @Expose
    private long mUid;

    @Expose
    private String mUserName;

    @Expose
    private String mPassword;

    @Expose
    private int mLoginType;

    @Expose
    private String mCountryCode;

    @Expose
    private String mNickName;

    @Expose
    private String mAvatar;

    @Expose
    private List<PetBean> mPets;

    @Expose
    private int mLevel;
    @Expose
    private int mVip;

    @Expose
    private long mBirthday;

    @Expose
    private int mOpenAge;

    @Expose
    private int mAuthFlag;

    @Expose
    private int mExpert;

    @Expose
    private String mAddress;

    @Expose
    private int mGender;

    @Expose
    private int mLikeNum;

    @Expose
    private int mAttNum;

    @Expose
    private int mFansNum;

    @Expose
    private String mSignText;
    /**
     * Bit mask decoded through Helper.int2Bytes by isShowNotice and isShowNoticeDetail; each of
     * those methods names the bits it tests.
     */
    @Expose
    private int mNoticeSetting;
    /**
     * These defaults apply when the object is built by a constructor, including the private one
     * Gson can use; a stored JSON value for the field replaces them.
     */
    @Expose
    private boolean mShowNoticeHasSound = false;
    @Expose
    private boolean mShowNoticeHasVibrate = true;

    /**
     * Separate from mNoticeSetting; bits 0, 1 and 2 of byte 3 of its int2Bytes form drive the
     * three isShowHardware methods.
     */
    @Expose
    private int mHardwareNoticeSetting;

    @Expose
    private int mCoin;
    @Expose
    private long mThirdExpireTime;

    @Expose
    private int mDiamond;
    @Expose
    private int mShareCount;

    @Expose
    private int mActiveDay;

    @Expose
    private String mCode;

    @Expose
    private int mTodayActive;

    @Expose
    private String mAuthExplain;

    @Expose
    private String mCityName;
    @Expose
    private int mCityId;

    @Expose
    private int mHoroscope;

    @Expose
    private long mOccupation;

    @Expose
    private int mAffective;

    /**
     * Public as well as behind accessors, so a direct write changes the same value that
     * makeUserInfoBean and JSON persistence read.
     */
    @Expose
    public int mCompleteness;
    @Expose
    public int mCompletenessCoin;

    @Expose
    public String mHaunts;

    @Expose
    public int mPetLife;

    @Expose
    public String mInterest;
    @Expose
    private String mThirdToken;

    @Expose
    public List<PetBreedBean> mWantBreeds;
    @Expose
    public String mCover;
    @Expose
    public String mIndexCover;

    /**
     * Stored and returned as given by setDisable and getDisable; no method here parses it.
     */
    @Expose
    public String mDisabled;

    @Expose
    public int mCharmValue;

    @Expose
    private int isFriend;

    @Expose
    private String mInviteCode;

    /**
     * -1 until a setter runs; getVideoSharePlaySetting and setVideoSharePlaySetting read and write
     * this field.
     */
    @Expose
    private int mVoicePlaySetting = -1;
    @Expose
    private int mVideoMessagePlaySetting = -1;
    @Expose
    private String mUuid;
    /**
     * Read through a freshly loaded stored login account by isAccountExpire, never from this
     * instance directly.
     */
    @Expose
    private boolean isExpire;
    /**
     * Written by setSessionKey but read back only through getAccountSessionKey, which loads the
     * stored login account.
     */
    @Expose
    private String mSessionKey;
    @Expose
    public boolean isNeedUpdateAccountInfo;
    @Expose
    public boolean isNeedCheckVister;

    /**
     * Same as the public constructor; AccountManager calls it with VISTOR to build its fallback
     * account.
     */
    public static Account newAccount(long uid) {
        return new Account(uid);
    }

    private HttpCacheStoreManager mHttpCacheStoreManager;

    public HttpCacheStoreManager getHttpCacheStoreManager() {
        if (mHttpCacheStoreManager == null) {
            mHttpCacheStoreManager = new HttpCacheStoreManager(this);
        }
        return mHttpCacheStoreManager;
    }

    private HttpStoreManager mHttpStoreManager;

    public HttpStoreManager getHttpStoreManager() {
        if (mHttpStoreManager == null) {
            mHttpStoreManager = new HttpStoreManager(this);
        }
        return mHttpStoreManager;
    }

    private PreferencesStoreManager mPreferencesStoreManager;

    public PreferencesStoreManager getPreferencesStoreManager() {
        if (mPreferencesStoreManager == null) {
            mPreferencesStoreManager = new PreferencesStoreManager(this);
        }
        return mPreferencesStoreManager;
    }

    private DBStoreManager mDBStoreManager;

    public DBStoreManager getDBStoreManager() {
        if (mDBStoreManager == null) {
            mDBStoreManager = new DBStoreManager(this);
        }
        return mDBStoreManager;
    }

    private ImageCacheStoreManager mImageCacheStoreManager;

    public ImageCacheStoreManager getImageCacheManager() {
        if (mImageCacheStoreManager == null) {
            mImageCacheStoreManager = new ImageCacheStoreManager(this);
        }
        return mImageCacheStoreManager;
    }

    private FaceMapStoreManager mFaceMapStoreManager;

    public FaceMapStoreManager getFaceMapStoreManager() {
        if (mFaceMapStoreManager == null) {
            mFaceMapStoreManager = new FaceMapStoreManager(this);
        }
        return mFaceMapStoreManager;
    }

    private GameStoreManager mGameStoreManager;

    public GameStoreManager getGameStoreManager() {
        if (mGameStoreManager == null) {
            mGameStoreManager = new GameStoreManager(this);
        }
        return mGameStoreManager;
    }

    private FileStoreManager mFileStoreManager;

    public FileStoreManager getFileStoreManager() {
        if (mFileStoreManager == null) {
            mFileStoreManager = new FileStoreManager(this);
        }
        return mFileStoreManager;
    }

    private ThemeStoreManager mThemeStoreManager;

    public ThemeStoreManager getThemeStoreManager() {
        if (mThemeStoreManager == null) {
            mThemeStoreManager = new ThemeStoreManager(this);
        }
        return mThemeStoreManager;
    }

    /**
     * Private, so only reflection-based creation such as Gson deserialization uses it; mUuid then
     * comes from the JSON.
     */
    private Account() {
    }

    /**
     * mUuid is a name-based (MD5, version 3) UUID of the decimal uid text, so the same uid always
     * yields the same string; for example, every account built from 0 shares one uuid.
     * AccountManager stores this value as its presence key.
     */
    public Account(long uid) {
        mUuid = UUID.nameUUIDFromBytes(String.valueOf(uid).getBytes()).toString();
    }

    public long getUid() {
        return mUid;
    }

    public void setUid(long uid) {
        this.mUid = uid;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }


    public int getLoginType() {
        return mLoginType;
    }

    public void setLoginType(int loginType) {
        this.mLoginType = loginType;
    }

    public String getThirdToken() {
        return mThirdToken;
    }

    public void setThirdToken(String token) {
        this.mThirdToken = token;
    }

    public long getThirdExpireTime() {
        return mThirdExpireTime;
    }

    public void setThirdExpireTime(long expireTime) {
        this.mThirdExpireTime = expireTime;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
    }

    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    public String getNickName() {
        return mNickName;
    }

    /**
     * Falls back to the user name when the nickname is null or empty; the result is null if both
     * are unset.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(getNickName()) ? getUserName() : getNickName();
    }

    public String getAvatar() {
        return mAvatar;
    }

    public boolean hasAvatar() {
        return !TextUtils.isEmpty(mAvatar);
    }

    public void setAvatar(String avatar) {
        this.mAvatar = avatar;
    }

    /**
     * Returns a new ArrayList on each call, empty instead of null, so callers can change the list
     * without touching mPets; the PetBean elements themselves are shared.
     */
    public List<PetBean> getPets() {
        return mPets == null ? new ArrayList<PetBean>() : new ArrayList<PetBean>(mPets);
    }

    /**
     * Linear scan that skips null entries and returns the first pet whose id matches, or null when
     * none does.
     */
    public PetBean getPet(long id) {
        if (mPets != null) {
            for (PetBean pet : mPets) {
                if (pet != null && pet.id == id) {
                    return pet;
                }
            }
        }
        return null;
    }

    /**
     * Removes every matching pet, not just the first, through the iterator so removal during the
     * walk does not throw ConcurrentModificationException. It edits the very list passed to
     * setPets.
     */
    public void delPet(long id) {
        if (mPets != null) {
            Iterator<PetBean> iterator = mPets.iterator();
            while (iterator.hasNext()) {
                PetBean pet = iterator.next();
                if (pet != null && pet.id == id) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Keeps the caller's list reference without copying, so later changes to that list show up
     * here and delPet edits it.
     */
    public void setPets(List<PetBean> pets) {
        this.mPets = pets;
    }

    /**
     * Walks the copy returned by getPets and stops at the first id match; false when there are no
     * pets.
     */
    public boolean isMyPet(long effectiveId) {
        boolean isMyPet = false;
        List<PetBean> pets = getPets();
        for (PetBean pet : pets) {
            if (pet.id == effectiveId) {
                isMyPet = true;
                break;
            }
        }
        return isMyPet;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setVip(int vip) {
        this.mVip = vip;
    }

    public int getVip() {
        return mVip;
    }

    public long getBirthday() {
        return mBirthday;
    }

    public void setBirthday(long birthday) {
        this.mBirthday = birthday;
    }

    public int getOpenAge() {
        return mOpenAge;
    }

    public void setOpenAge(int openAge) {
        this.mOpenAge = openAge;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public int getGender() {
        return mGender;
    }

    public void setGender(int gender) {
        this.mGender = gender;
    }

    /**
     * Only gender value 1 counts; 0 or any other value gives false.
     */
    public boolean isBoy() {
        return mGender == 1;
    }

    public void setAuthFlag(int authFlag) {
        this.mAuthFlag = authFlag;
    }

    /**
     * True only for the exact value 1; any other flag value reads as not authenticated.
     */
    public boolean isAuthFlag() {
        return mAuthFlag == 1;
    }

    public void setExpert(int expert) {
        this.mExpert = expert;
    }

    /**
     * 特殊认证用户
     */
    public boolean isAuthFlagSpecial() {
        // A special user qualifies directly unless the uid is 10005. Every other uid, and 10005
        // itself, qualifies only through isExpert.
        if(UserController.getInstance().isSpecialUser(mUid) && mUid != 10005) {
            return true;
        }

        return isExpert();
    }

    public boolean isExpert() {
        return mExpert == 1;
    }

    /**
     * These counters clamp negatives to 0 on read, and like, fans and attention counts also clamp
     * on write; for example, setFansNum(-3) stores 0.
     */
    public int getLikeNum() {
        return Math.max(0, mLikeNum);
    }

    public void setLikeNum(int likeNum) {
        this.mLikeNum = Math.max(0, likeNum);
    }

    public int getFansNum() {
        return Math.max(0, mFansNum);
    }

    public void setFansNum(int fansNum) {
        this.mFansNum = Math.max(0, fansNum);
    }

    public int getAttNum() {
        return Math.max(0, mAttNum);
    }

    public void setAttNum(int attNum) {
        this.mAttNum = Math.max(0, attNum);
    }

    /**
     * The clamp happens only here, because setShareCount stores negatives as given; a stored -2
     * reads back as 0.
     */
    public int getShareCount() {
        return Math.max(0, mShareCount);
    }

    public void setShareCount(int shareCount) {

        this.mShareCount = shareCount;
    }

    public String getSignText() {
        return mSignText;
    }

    public void setSignText(String signText) {
        this.mSignText = signText;
    }

    public int getCityId() {
        return mCityId;
    }

    public void setCityId(int cityId) {
        this.mCityId = cityId;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        this.mCityName = cityName;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public void setCompleteness(int completeness) {
        this.mCompleteness = completeness;
    }

    public int getcompleteness() {
        return mCompleteness;
    }

    public void setCompletenessCoin(int completenessCoin) {
        this.mCompletenessCoin = completenessCoin;
    }

    public int getCompletenessCoin() {
        return mCompletenessCoin;
    }

    public void setHaunts(String haunts) {
        this.mHaunts = haunts;
    }

    public String getHaunts() {
        return mHaunts;
    }

    public void setInterest(String interest) {
        this.mInterest = interest;
    }

    public String getInterest() {
        return mInterest;
    }

    public void setPetLife(int petLife) {
        this.mPetLife = petLife;
    }

    public int getPetLife() {
        return mPetLife;
    }

    public String getCover() {
        return mCover;
    }

    public void setCover(String cover) {
        this.mCover = cover;
    }

    public String getIndexCover() {
        return mIndexCover;
    }

    public void setIndexCover(String cover) {
        this.mIndexCover = cover;
    }

    public void setWantBreeds(List<PetBreedBean> breedIds) {
        this.mWantBreeds = breedIds;
    }

    /**
     * Returns the stored list itself rather than a copy, unlike getPets, and may be null.
     */
    public List<PetBreedBean> getWantBreedIds() {
        return mWantBreeds;
    }

    public void setNoticeSetting(int setting) {
        mNoticeSetting = setting;
    }

    public int getNoticeSetting() {
        return mNoticeSetting;
    }

    public boolean isShowNotice() {
        boolean show = false;
        // int2Bytes splits the mask into a byte array, and this method reads only byte index 3.
        byte[] val = Helper.int2Bytes(mNoticeSetting);
        // Bit 5 of byte 3 is the master switch: when it is clear, no notice is shown whatever the
        // other bits say.
        boolean isAllNotify = BitUtils.checkBitValue(val[3], 5);
        if (isAllNotify) {
            // With the master bit set, bit 0 of the same byte limits notices to times outside
            // TimeUtils.isHarassTime; with bit 0 clear, notices always show. For example, both
            // bits set during harass time gives false.
            boolean mHarassNotify = BitUtils.checkBitValue(val[3], 0);
            if (mHarassNotify) {
                if (!TimeUtils.isHarassTime()) {
                    show = true;
                }
            } else {
                show = true;
            }
        } else {
            show = false;
        }
        return show;
    }

    public boolean isShowNoticeDetail() {
        byte[] val = Helper.int2Bytes(mNoticeSetting);
        // The sense is inverted: bit 0 of byte 2 set means details are hidden, so a mask with that
        // bit clear returns true.
        boolean isShowDetail = BitUtils.checkBitValue(val[2], 0);
        return !isShowDetail;
    }

    public boolean isShowNoticeHasSound() {
        return mShowNoticeHasSound;
    }

    public void setShowNoticeHasSound(boolean show) {
        mShowNoticeHasSound = show;
    }

    public boolean isShowNoticeHasVibrate() {
        return mShowNoticeHasVibrate;
    }

    public void setShowNoticeHasVibrate(boolean show) {
        mShowNoticeHasVibrate = show;
    }

    //硬件设备通知设置
    public void setHardwareNoticeSetting(int setting) {
        mHardwareNoticeSetting = setting;
    }

    public int getHardwareNoticeSetting() {
        return mHardwareNoticeSetting;
    }

    /**
     * Each hardware check tests one bit of byte 3 of the hardware mask and ignores mNoticeSetting:
     * bit 0 over-fence, bit 1 Bluetooth disconnect, bit 2 low power.
     */
    public boolean isShowHardwareOverFenceNotice() {
        byte[] val = Helper.int2Bytes(mHardwareNoticeSetting);
        return BitUtils.checkBitValue(val[3], 0);
    }

    public boolean isShowHardwareBluetoothDisConnectNotice() {
        byte[] val = Helper.int2Bytes(mHardwareNoticeSetting);
        return BitUtils.checkBitValue(val[3], 1);
    }

    public boolean isShowHardwarePowerLowNotice() {
        byte[] val = Helper.int2Bytes(mHardwareNoticeSetting);
        return BitUtils.checkBitValue(val[3], 2);
    }

    public String getInviteCode() {
        return mInviteCode;
    }

    public void setInviteCode(String code) {
        this.mInviteCode = code;
    }

    public int getCoin() {
        return mCoin;
    }

    public void setCoin(int coin) {
        this.mCoin = coin;
    }

    public void setDiamond(int diamon) {
        this.mDiamond = diamon;
    }

    public int getDiamond() {
        return mDiamond;
    }

    public int getActiveDay() {
        return mActiveDay;
    }

    public void setActiveDay(int activeDay) {
        this.mActiveDay = activeDay;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    /**
     * Widens the stored int to long; makeUserInfoBean casts it back to int without loss.
     */
    public long getTodayActive() {
        return mTodayActive;
    }

    public void setTodayActive(int active) {
        this.mTodayActive = active;
    }

    public void setAuthExplain(String explain) {
        this.mAuthExplain = explain;
    }

    public String getAuthExplain() {
        return mAuthExplain;
    }

    public int getHoroscope() {
        return mHoroscope;
    }

    public void setHoroscope(int horoscope) {
        this.mHoroscope = horoscope;
    }

    public long getOccupation() {
        return mOccupation;
    }

    public void setOccupation(long occupation) {
        this.mOccupation = occupation;
    }

    public int getAffective() {
        return mAffective;
    }

    public void setAffective(int affective) {
        this.mAffective = affective;
    }

    public void setDisable(String disabled) {
        this.mDisabled = disabled;
    }

    public String getDisable() {
        return mDisabled;
    }

    public void setCharmValue(int charmValue) {
        this.mCharmValue = charmValue;
    }

    public int getCharmValue() {
        return mCharmValue;
    }

    /**
     * Backed by mVoicePlaySetting; returns -1 until set.
     */
    public int getVideoSharePlaySetting() {
        return mVoicePlaySetting;
    }

    public void setVideoSharePlaySetting(int setting) {
        mVoicePlaySetting = setting;
    }

    public int getVideoMessagePlaySetting() {
        return mVideoMessagePlaySetting;
    }

    public void setVideoMessagePlaySetting(int setting) {
        mVideoMessagePlaySetting = setting;
    }

    /**
     * Copies a subset of profile fields into a new UserBean. pets is a copy, so later pet edits
     * here do not reach the bean; counters, coin and cover are left out.
     */
    public UserBean makeUserBean() {
        UserBean user = new UserBean();
        user.icon = mAvatar;
        user.nickName = mNickName;
        user.pets = new ArrayList<>(getPets());
        user.uid = mUid;
        user.vip = mVip;
        user.authFlag = mAuthFlag;
        user.level = mLevel;
        user.birthday = mBirthday;
        user.cityId = mCityId;
        user.cityName = mCityName;
        user.address = mAddress;
        user.gender = mGender;
        user.signText = getSignText();
        user.authExplain = getAuthExplain();
        return user;
    }

    /**
     * Wraps makeUserBean and adds counters and profile extras. The counters pass through their
     * clamping getters, so negative values, shareCount included, come out as 0.
     */
    public UserInfoBean makeUserInfoBean() {
        UserBean user = makeUserBean();
        UserInfoBean userInfoBean = new UserInfoBean();
        userInfoBean.user = user;
        // A separate copy from user.pets, so the two pet lists in the result can diverge.
        userInfoBean.pets = getPets();
        userInfoBean.openAge = getOpenAge();
        userInfoBean.likeNum = getLikeNum();
        userInfoBean.fansNum = getFansNum();
        userInfoBean.attNum = getAttNum();
        userInfoBean.shareCount = getShareCount();
        userInfoBean.code = getCode();
        userInfoBean.activeDay = getActiveDay();
        userInfoBean.todayActive = (int) getTodayActive();
        userInfoBean.authExplain = getAuthExplain();
        // The narrowing cast keeps only the low 32 bits of the long occupation.
        userInfoBean.occupation = (int) getOccupation();
        userInfoBean.horoscope = getHoroscope();
        userInfoBean.affective = getAffective();
        userInfoBean.completeness = getcompleteness();
        userInfoBean.completenessCoin = getCompletenessCoin();
        userInfoBean.haunts = getHaunts();
        userInfoBean.coin = getCoin();
        userInfoBean.petLife = getPetLife();
        userInfoBean.interest = getInterest();
        // Passes the mWantBreeds reference itself rather than a copy.
        userInfoBean.wantBreeds = getWantBreedIds();
        userInfoBean.cover = getCover();
        userInfoBean.charmValue = getCharmValue();
        return userInfoBean;
    }

    /**
     * Any uid of 0 or below counts as a visitor, including a constructed Account before setUid
     * runs.
     */
    public boolean isVistor() {
        return mUid <= VISTOR;
    }

    public boolean hasPet() {
        return mPets != null && !mPets.isEmpty();
    }

    /**
     * True only for exactly one entry; a null entry still counts toward the size.
     */
    public boolean hasSinglePet() {
        return mPets != null && mPets.size() == 1;
    }

    /**
     * Null when the list is null or empty; it can also return a null element stored in the list.
     */
    public PetBean getFirstPet() {
        return hasPet() ? mPets.get(0) : null;
    }

    public PetBean getLastPet() {
        return hasPet() ? mPets.get(mPets.size() - 1) : null;
    }

    /**
     * Persists this object as the login account. AccountManager then reloads its cache from the
     * stored JSON, so the cached login account becomes a new copy, not this instance.
     */
    public void updateToLoginAccount() {
        AccountManager.getInstance().saveLoginAccount(this);
    }

    /**
     * Private, so the flag is read only on another instance inside isAccountExpire.
     */
    private boolean isExpire() {
        return isExpire;
    }

    /**
     * Ignores this instance and parses the stored login account on each call; with nothing stored
     * it falls back to a visitor whose flag is false.
     */
    public boolean isAccountExpire() {
        return AccountManager.getInstance().getLoginAccountNewInstance().isExpire();
    }

    public void setIsExpire(boolean expire) {
        this.isExpire = expire;
    }

    /**
     * Read-modify-write on a fresh copy of the stored login account, so this instance's flag is
     * left unchanged. Unsaved edits on the cached login account are dropped when the save reloads
     * the cache.
     */
    public void setAccountIsExpire(boolean expire) {
        Account account = AccountManager.getInstance().getLoginAccountNewInstance();
        account.setIsExpire(expire);
        account.updateToLoginAccount();
    }

    private String getSessionKey() {
        return mSessionKey;
    }

    /**
     * Like isAccountExpire, reads the stored login account rather than this instance; null when no
     * key is stored or the data cannot be parsed.
     */
    public String getAccountSessionKey() {
        return AccountManager.getInstance().getLoginAccountNewInstance().getSessionKey();
    }

    /**
     * Sets only this instance; getAccountSessionKey sees the value only after this account is
     * saved through updateToLoginAccount.
     */
    public void setSessionKey(String key) {
        this.mSessionKey = key;
    }

    public boolean isNeedUpdateAccountInfo() {
        return isNeedUpdateAccountInfo;
    }

    public void setIsNeedUpdateAccountInfo(boolean isNeed) {
        this.isNeedUpdateAccountInfo = isNeed;
    }

    public boolean isNeedCheckVistor() {
        return isNeedCheckVister;
    }

    public void setIsNeedCheckVister(boolean isNeed) {
        this.isNeedCheckVister = isNeed;
    }
}

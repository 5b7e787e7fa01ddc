package com.wellevia.android.library.crashsdk.open;

import com.wellevia.android.common.utils.UnifyUtil;

/**
 * Immutable settings object built through the nested Builder. Builder collects app id, key, plugin
 * version, engine type, run mode and domain, and build() passes itself to the private constructor,
 * which copies them. The group id is not taken from the builder but read from UnifyUtil when each
 * strategy is built. The Builder constructors that take a previous strategy start from its values,
 * one keeping its id and key and the other replacing them.
 */
public final class UserStrategy
{
    private final String mAppID;
    private final String mAppKEY;
    private final String mGroupID;
    private final String mPluginVersion;
    private final int  mEngineType;
    private final int  mRunMode;
    private final String mDomain;

    public String getAppID ()
    {
        return mAppID;
    }

    public String getAppKEY ()
    {
        return mAppKEY;
    }

    public String getDomain ()
    {
        return mDomain;
    }

    public int getEngineType ()
    {
        return mEngineType;
    }

    public String getGroupID ()
    {
        return mGroupID;
    }

    public String getPluginVersion ()
    {
        return mPluginVersion;
    }

    public int getRunMode () {
        return mRunMode;
    }

    /**
     * Package-private, so only code in this package, such as CrashSDKAPI, can swap in new ids this
     * way.
     */
    Builder newBuilder (String appid, String appkey)
    {
        return new Builder (this, appid, appkey);
    }

    private UserStrategy (Builder builder)
    {
        mAppID = builder.mAppID;
        mAppKEY = builder.mAppKey;
        // Read from UnifyUtil on every construction; it is never copied from a builder or a
        // previous strategy.
        mGroupID = UnifyUtil.getGroupID ();
        mPluginVersion = builder.mPluginVersion;
        mEngineType = builder.mEngineType;
        mRunMode = builder.mRunMode;
        mDomain = builder.mDomain;
    }

    public static class Builder
    {
    	/**
    	 * These constants are instance fields, not static, so they are reached through a Builder
    	 * instance.
    	 */
    	public final int ENGINE_TYPE_UE = 0;
    	public final int ENGINE_TYPE_UNITY = 1;
    	public final int ENGINE_TYPE_OTHER = 16;
    	
        private String mAppID;
        private String mAppKey;
        private String mPluginVersion;
        /**
         * ENGINE_TYPE_OTHER is declared above and so is initialised first, giving 16 as the
         * default. Run mode defaults to 0, and the string fields to null.
         */
        private int mEngineType = ENGINE_TYPE_OTHER;
        private int mRunMode;
        private String mDomain;


        public Builder () {}

        /**
         * The appid and appkey setters are package-private, so code outside this package cannot
         * set the ids and must pass them to CrashSDKAPI instead.
         */
        Builder appid (String appid)
        {
            mAppID = appid;
            return this;
        }

        Builder appkey (String appkey)
        {
            mAppKey = appkey;
            return this;
        }

        public UserStrategy build ()
        {
            return new UserStrategy (this);
        }

        public Builder domain (String domain)
        {
            mDomain = domain;
            return this;
        }

        public Builder engineType (int engineType)
        {
            mEngineType = engineType;
            return this;
        }

        public Builder pluginVersion (String version)
        {
            mPluginVersion = version;
            return this;
        }

        public Builder runMode (int mode) {
            mRunMode = mode;
            return this;
        }
        /**
         * The field initialiser first sets mEngineType to 16, and this constructor then overwrites
         * it with the previous strategy's value.
         */
        public Builder (UserStrategy prevStrategy, String appid, String appkey)
        {
            mAppID = appid;
            mAppKey = appkey;
            mPluginVersion = prevStrategy.mPluginVersion;
            mEngineType = prevStrategy.mEngineType;
            mRunMode = prevStrategy.mRunMode;
            mDomain = prevStrategy.mDomain;
        }

        /**
         * Copies every builder field from the previous strategy, including app id and key. The
         * group id is not copied.
         */
        public Builder (UserStrategy prevStrategy)
        {
            mAppID = prevStrategy.mAppID;
            mAppKey = prevStrategy.mAppKEY;
            mPluginVersion = prevStrategy.mPluginVersion;
            mEngineType = prevStrategy.mEngineType;
            mRunMode = prevStrategy.mRunMode;
            mDomain = prevStrategy.mDomain;
        }
    }


}

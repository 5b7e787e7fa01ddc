/*
 * Stand-in for the third-party login module's config bean (com.wellevia.global.login), which is
 * not published: the type the SDK's config and its cache file hold under "thirdAccount".
 */
package com.wellevia.global.login;

public class ThirdAccountConfigBean {
}

/*
 * Lists the kinds of login the SDK tells apart.
 */
package app.sdk;

public enum LoginType {
    Token,
    PC,
    Guest,
    Fb,
    Google,
    Naver,
    Huawei,
    Line,
    Twitter,
    LEAD_CODE
}

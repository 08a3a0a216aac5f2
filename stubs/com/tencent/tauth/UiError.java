// Stand-in for UiError of the Tencent QQ open SDK (com.tencent.tauth), which no registry serves.
// Written from the app's callers, which only receive it and read nothing from it.
package com.tencent.tauth;

/**
 * An error of a QQ authorisation (the stand-in's sign-in never fails).
 */
public class UiError {
}

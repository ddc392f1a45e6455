/*
 * Mutable description of one function entry: a code, an icon Drawable, a label, an Activity, a
 * Bundle, three free string arguments, a back-state string and two flags. Every field has a plain
 * getter and setter with no validation, and each starts as null or false. The Bundle and Drawable
 * are held by reference, so changes made to them after setting show through the getters.
 */
package com.nordalix.client.model;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

public class FunctionButton {
    private String funCode;
    private Drawable funIcon;
    private String funLabel;
    /**
     * Typed as an Activity instance, not a Class, so the getter returns that object itself.
     */
    private Activity jumpClass;
    private Bundle bundle;
    /**
     * The three arguments are unchecked strings with no meaning fixed in this class.
     */
    private String arg1;
    private String arg2;
    private String arg3;
    private String backState;
    /**
     * isToContianerView:是否是跳转到容器视图中的Activity isLoginAuth：是否验证登录授权
     */
    private boolean isToContianerView;
    /**
     * Defaults to false until setLoginAuth(true) is called, and isToContianerView likewise starts
     * false.
     */
    private boolean isLoginAuth;

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFunCode() {
        return funCode;
    }

    public void setFunCode(String funCode) {
        this.funCode = funCode;
    }

    public Drawable getFunIcon() {
        return funIcon;
    }

    public void setFunIcon(Drawable funIcon) {
        this.funIcon = funIcon;
    }

    public String getFunLabel() {
        return funLabel;
    }

    public void setFunLabel(String funLabel) {
        this.funLabel = funLabel;
    }

    public Activity getJumpClass() {
        return jumpClass;
    }

    public void setJumpClass(Activity jumpClass) {
        this.jumpClass = jumpClass;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }

    public String getArg3() {
        return arg3;
    }

    public void setArg3(String arg3) {
        this.arg3 = arg3;
    }

    public String getBackState() {
        return backState;
    }

    public void setBackState(String backState) {
        this.backState = backState;
    }

    public boolean isToContianerView() {
        return isToContianerView;
    }

    public void setToContianerView(boolean isToContianerView) {
        this.isToContianerView = isToContianerView;
    }

    public boolean isLoginAuth() {
        return isLoginAuth;
    }

    public void setLoginAuth(boolean isLoginAuth) {
        this.isLoginAuth = isLoginAuth;
    }
}

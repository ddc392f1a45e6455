/*
 * Pairs an Android EditText with an error message string, both plain fields that start null; no
 * check runs here, so the class only stores the pairing.
 */
package com.nordalix.client.model;

import android.widget.EditText;

public class FormVerify {
    private EditText editText;
    private String errMsg;

    public EditText getEditText() {
        return editText;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}

/*
 * Holds profile fields that SaveUserTask copies column by column, turning each verification int
 * into true only when it equals 1.
 */
package com.dalvavel.app.common.helper.sync.model;

import com.dalvavel.app.common.model.Attachment;

/**
 * The Class UserData.
 */
public final class UserData {

    public int socialLoginType = 0;

    public String email = null;

    public String firstName = null;

    public String lastName = null;

    public String mobileNumber = null;

    public String birthDate = null;

    public String about = null;

    public Attachment image = null;

    public int mobileVerified = 0;

    public int emailVerified = 0;

    public int gender = 0;

}

/*
 * Callbacks a login screen's host gets for a completed sign-in and for each login button.
 */
package com.solladex.pub.DigitalEditions.login;

public interface ILoginFragmentEvents {
    void signInSuccessfull();
    void onLoginClick();
    void onRegistrationClick();
    void onPrivacyClick();
    void onForgotPasswordClick();
    void onJoinNowClick();
}

package com.main.paywall.login;

/**
 * What a login or registration form asks for: the sign-in provider and, for e-mail, the address,
 * the password and the registration details.
 */
public class LoginHelper {

    /** Where the user signs in. */
    public enum Provider {
        EMAIL, FB, TWITTER, GOOGLE, AUTH0
    }

    private final Provider provider;
    private String emailId;
    private String password;
    private String firstName;
    private String lastName;
    private String zipCode;

    public LoginHelper(Provider provider) {
        this.provider = provider;
    }

    /** E-mail login. */
    public LoginHelper(String emailId, String password) {
        this(Provider.EMAIL);
        this.emailId = emailId;
        this.password = password;
    }

    /** E-mail registration. */
    public LoginHelper(String emailId, String password, String firstName, String lastName, String zipCode) {
        this(emailId, password);
        this.firstName = firstName;
        this.lastName = lastName;
        this.zipCode = zipCode;
    }

    public Provider getProvider() {
        return provider;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getPassword() {
        return password;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getZipCode() {
        return zipCode;
    }
}

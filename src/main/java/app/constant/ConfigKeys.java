/*
 * Holds the template ids that LoginFragment passes to fetch the two agreement texts.
 */
package app.constant;

/**
 * Ids of the texts the server keeps (AccountManager.fetchTemplate).
 */
public class ConfigKeys {

    public static final String USER_AGREEMENT = "user_agreement";

    public static final String PRIVACY_AGREEMENT = "privacy_agreement";
}

/*
 * Puts one base URL, without a trailing slash, into both endpoint fields.
 */
package app.env;

public class DevEndpoint extends EndpointConfig {

    public DevEndpoint() {
        accountsUrl = "https://accounts.service.example";
        serverUrl = "https://accounts.service.example";
    }

}

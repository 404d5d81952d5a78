/*
 * Puts one base URL, ending in a slash, into both endpoint fields.
 */
package app.env;

public class PreEndpoint extends EndpointConfig {

    public PreEndpoint() {
        accountsUrl = "https://accounts.service.example/";
        serverUrl = "https://accounts.service.example/";
    }

}

/*
 * Puts one base URL, ending in a slash, into both endpoint fields, as PreEndpoint does.
 */
package app.env;

public class ProductionEndpoint extends EndpointConfig {

    public ProductionEndpoint() {
        accountsUrl = "https://accounts.service.example/";
        serverUrl = "https://accounts.service.example/";
    }

}

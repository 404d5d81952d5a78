/*
 * Holds two public, mutable URL fields that each subclass's constructor fills in.
 */
package app.env;

public class EndpointConfig {

    public String accountsUrl;
    public String serverUrl;

}

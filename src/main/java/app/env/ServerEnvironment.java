/*
 * Three fixed server environments, each given its own EndpointConfig instance once, when the enum
 * class is first loaded.
 */
package app.env;

public enum ServerEnvironment {
    DEV(new DevEndpoint()),
    PRE(new PreEndpoint()),
    PRODUCTION(new ProductionEndpoint());
    /**
     * The field is public and non-final, so a constant's shared config can be reassigned at
     * runtime.
     */
    public EndpointConfig config;

    ServerEnvironment(EndpointConfig config) {
        this.config = config;
    }

}

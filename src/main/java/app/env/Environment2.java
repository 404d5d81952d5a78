package app.env;

public enum Environment2 {
    DEV(new DevEndpoint()),
    PRE(new PreEndpoint()),
    PRODUCTION(new ProductionEndpoint());
    /**
     * The field is public and non-final, so a constant's shared config can be reassigned at
     * runtime.
     */
    public EndpointConfig config;

    Environment2(EndpointConfig config) {
        this.config = config;
    }

}

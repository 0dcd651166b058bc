package com.lordador.securityapp.app.data.api.gson;

public interface PostInitialization {

    /**
     * Do whatever you like. It is called after Object was created by Gson.
     */
    void performPostInitialization();

}

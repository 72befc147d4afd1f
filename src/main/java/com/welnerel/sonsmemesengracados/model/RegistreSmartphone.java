/*
 * Has setters but no getters, so the three fields are read only by code that reads fields
 * directly, such as a JSON serializer.
 */
package com.welnerel.sonsmemesengracados.model;

/**
 * Corpo JSON do cadastro do aparelho no backend (v1/smartphones).
 */
public class RegistreSmartphone {

    private boolean active;
    private String registration_id;
    private String device_id;

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setRegistration_id(String registration_id) {
        this.registration_id = registration_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}

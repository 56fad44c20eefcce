/*
 * Serializable holder for one ward name, set through setWardName and shown by toString, which
 * returns null until a name is set.
 */
package com.obmeno.citizen.model;

import java.io.Serializable;

/**
 * A ward of the vehicle-tracking server; toString gives the spinner text.
 */
public class WardInfo implements Serializable {

    private String wardName;

    public String getWardName() { return wardName; }

    public void setWardName(String wardName) { this.wardName = wardName; }

    @Override
    public String toString() { return wardName; }
}

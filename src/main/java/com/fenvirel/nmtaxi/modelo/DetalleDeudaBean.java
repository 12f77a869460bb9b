package com.fenvirel.nmtaxi.modelo;

/**
 * One debt the driver owes the company: what it is for and its amount in pesos.
 */
public class DetalleDeudaBean {

    private long id;
    private String description;
    private int value;

    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public int getValue() {
        return value;
    }
}

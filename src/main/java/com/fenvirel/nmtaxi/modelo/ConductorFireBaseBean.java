package com.fenvirel.nmtaxi.modelo;

/**
 * A driver's node in Firebase (conductores/{empresaId}/{id}) as the fleet map reads it: mv, the
 * vehicle's label, and pl, its plate.
 */
public class ConductorFireBaseBean {

    private String mv;
    private String pl;

    public ConductorFireBaseBean() {
    }

    public String getMv() {
        return mv;
    }

    public void setMv(String mv) {
        this.mv = mv;
    }

    public String getPl() {
        return pl;
    }

    public void setPl(String pl) {
        this.pl = pl;
    }
}

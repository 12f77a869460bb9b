package com.fenvirel.nmtaxi.listener;

import com.fenvirel.nmtaxi.modelo.ServicioOfertaBean;

/**
 * The driver pressed the button that takes an offered service.
 */
public interface OnServicioOfertaListener {

    void onTomarServicio(ServicioOfertaBean servicioOfertaBean);
}

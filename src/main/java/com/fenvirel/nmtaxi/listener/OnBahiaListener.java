package com.fenvirel.nmtaxi.listener;

import com.fenvirel.nmtaxi.modelo.BahiasBean;

/**
 * Clicks on the map and turn icons of a bay card.
 */
public interface OnBahiaListener {

    void onClicMapa(BahiasBean bahiasBean);

    void onClicTurnoBahia(BahiasBean bahiasBean);
}

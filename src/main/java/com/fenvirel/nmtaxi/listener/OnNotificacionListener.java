/*
 * Callback that receives the NotificacionBean of a tapped notification.
 */
package com.fenvirel.nmtaxi.listener;

import com.fenvirel.nmtaxi.modelo.NotificacionBean;

public interface OnNotificacionListener {

    void onClicNotificacionBean(NotificacionBean notificacionBean);
}

/*
 * Callback that receives the PointBean of a tapped point.
 */
package com.fenvirel.nmtaxi.listener;

import com.fenvirel.nmtaxi.modelo.PointBean;

public interface OnPointBeanListener {

    void onClicPointBean(PointBean pointBean);
}

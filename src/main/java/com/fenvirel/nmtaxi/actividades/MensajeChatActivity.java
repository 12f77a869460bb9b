/*
 * Shows one chat message from the MensajeChatBean extra, with a reply action and a close action.
 * Replying passes the same bean to ChatActivity and finishes this screen, so going back does not
 * return to it.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.MensajeChatBean;

/**
 * Popup for a chat message that arrived while the chat screen was not open. Replying opens the
 * chat with the message, so its sender's conversation is selected.
 */
public class MensajeChatActivity extends BaseActionBarActivity {

    /**
     * The message is kept after onCreate so that responder can forward it. When the extra is
     * missing it stays null and is forwarded as null.
     */
    private MensajeChatBean mensajeChatBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensaje_chat);

        TextView txtTitulo = (TextView) findViewById(R.id.txtTitulo);
        TextView txtOrigen = (TextView) findViewById(R.id.txtOrigen);
        TextView txtMensaje = (TextView) findViewById(R.id.txtMensaje);

        mensajeChatBean = getIntent().getParcelableExtra(MensajeChatBean.TAG);
        if (mensajeChatBean != null) {
            txtTitulo.setText(mensajeChatBean.getTitulo());
            txtOrigen.setText(mensajeChatBean.getRemitente());
            txtMensaje.setText(mensajeChatBean.getMensaje());
        }
    }

    public void responder(View v) {
        Intent intent = new Intent(mContext, ChatActivity.class);
        intent.putExtra(MensajeChatBean.TAG, mensajeChatBean);
        startActivity(intent);
        finish();
    }

    /**
     * Closing only removes this screen and leaves the message unanswered.
     */
    public void cerrar(View v) {
        finish();
    }
}

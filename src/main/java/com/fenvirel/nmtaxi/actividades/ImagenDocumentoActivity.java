/*
 * Shows one of two document images, whose URLs come in the launching intent and are loaded with
 * Picasso, and switches to the other image on each tap. isForntal tracks which URL loads next and
 * flips after every load.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenvirel.nmtaxi.R;
import com.squareup.picasso.Picasso;

public class ImagenDocumentoActivity extends Activity {

    private ImageView imgFoto;

    private String urlImangen1, urlImangen2;
    /**
     * True means the next load uses the first URL.
     */
    private boolean isForntal=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_imagen_documento);

        Intent i=getIntent();
        urlImangen1 =i.getStringExtra("imagenDocumento1");
        urlImangen2 =i.getStringExtra("imagenDocumento2");

        imgFoto =(ImageView)findViewById(R.id.imgFoto);
        imgFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cargarImagen();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Loading here also flips isForntal, so returning to the activity shows the other image
        // than the one shown before.
        cargarImagen();
    }

    public void cargarImagen(){
        if(isForntal){
            // A placeholder shows while the image loads, and a fallback image shows if loading
            // fails.
            Picasso.with(this)
                    .load(urlImangen1)
                    .placeholder(R.drawable.inicio_turno)
                    .error(R.drawable.nophoto)
                    .into(imgFoto);
            isForntal=!isForntal;
        }
        else {
            Picasso.with(this)
                    .load(urlImangen2)
                    .placeholder(R.drawable.inicio_turno)
                    .error(R.drawable.nophoto)
                    .into(imgFoto);
            isForntal=!isForntal;
        }
    }


}

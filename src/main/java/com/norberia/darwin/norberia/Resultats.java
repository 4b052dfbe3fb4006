package com.norberia.darwin.norberia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the recipes of a search ("noms" and "families" extras); a tapped row opens Recepta with
 * that row's entry of "parseIds".
 */
public class Resultats extends Activity {

	private ArrayList<String> parseIds;

	/**
	 * The search finished TabHost_principal, so back starts it anew, as Llista does.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(Resultats.this, TabHost_principal.class);
		startActivity(intent);
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resultats);
		parseIds = getIntent().getStringArrayListExtra("parseIds");
		ListView llista = (ListView) findViewById(R.id.listResultats);
		llista.setAdapter(new ListResultatsAdapter(this, getIntent().getStringArrayListExtra("noms"),
				getIntent().getStringArrayListExtra("families"), null));
		llista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Resultats.this, Recepta.class);
				intent.putExtra("idParse", parseIds.get(position));
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		});
	}
}

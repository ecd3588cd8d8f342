package com.obrevik.OBREVIK;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.SearchListAdapter;

/**
 * Lists the search results that were in view on the map. A row opens that result's property page.
 */
public class ListSearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_search);

        ListView list = (ListView) findViewById(R.id.lv_list_search);
        list.setAdapter(new SearchListAdapter(this));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // PropertyPageActivity looks the position up in GlobalState.listings.
                Intent intent = new Intent(ListSearchActivity.this, PropertyPageActivity.class);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }
}

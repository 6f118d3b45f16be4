// Stands in for io.leftshift.logcat.LogcatActivity (logcat viewer, not served here): lists the
// device log (`logcat -d`), newest last.
package io.leftshift.logcat;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LogcatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, readLog()));
        listView.setStackFromBottom(true);
        setContentView(listView);
    }

    /** The log's lines; when it cannot be read, the error instead. */
    private static List<String> readLog() {
        List<String> lines = new ArrayList<>();
        try {
            Process process = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-v", "time"});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            lines.add(e.toString());
        }
        return lines;
    }
}

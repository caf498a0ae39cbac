/*
 * Shows the instructions layout full screen, and its back text returns to the start menu.
 */
package co.in.midarix.railrace.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import co.in.midarix.railrace.R;

public class Instructions extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.instructions);
        TextView tvBack = (TextView) findViewById(R.id.instructionBack);
        tvBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent inBack = new Intent(getApplicationContext(), StartMenu.class);
                // With CLEAR_TOP, if a StartMenu is already in the task, the activities above it,
                // this one included, are finished instead of another StartMenu being stacked.
                inBack.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(inBack);
            }
        });

    }
}

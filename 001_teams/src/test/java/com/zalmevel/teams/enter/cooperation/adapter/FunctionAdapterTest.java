package com.zalmevel.teams.enter.cooperation.adapter;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalmevel.teams.enter.cooperation.R;
import com.zalmevel.teams.enter.cooperation.domain.CooperateFunction;
import com.zalmevel.teams.schedule.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FunctionAdapterTest {

    @Test
    public void theLauncherListsTheSixFunctionsOfItsAsset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // read as EnterActivity reads it
        InputStream is = app.getAssets().open("function.json");
        String json = new Scanner(is, "utf-8").useDelimiter("\\A").next();
        is.close();
        ArrayList<CooperateFunction> functions = GsonUtil.getObjects(json, CooperateFunction.class);
        List<String> types = new ArrayList<>();
        for (CooperateFunction function : functions) {
            types.add(function.getType());
        }
        assertEquals("[ENTER_WITH_LOGIN, ENTER_WITHOUT_LOGIN, LOGIN, CHAT_CONVERT_SCHEDULE_FOR_TEXT, "
                + "SOURCE_AND_LOCATE_FOR_TEXT_OF_CHAT, SOURCE_AND_LOCATE_FOR_TEXT_OF_FILE]", types.toString());

        FunctionAdapter adapter = new FunctionAdapter(functions);
        final List<CooperateFunction> clicked = new ArrayList<>();
        adapter.setFunctionListener(new FunctionAdapter.IFunctionListener() {
            @Override
            public void onFunctionClick(CooperateFunction function) {
                clicked.add(function);
            }
        });
        RecyclerView parent = new RecyclerView(app);
        parent.setLayoutManager(new LinearLayoutManager(app));
        FunctionAdapter.ViewHolder holder = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(holder, 3);
        assertEquals(functions.get(3).getName(),
                ((TextView) holder.itemView.findViewById(R.id.tv_function_name)).getText().toString());
        holder.itemView.performClick();
        assertEquals(functions.get(3), clicked.get(0));
    }
}

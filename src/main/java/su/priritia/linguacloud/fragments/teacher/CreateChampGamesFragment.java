/*
 * First step of championship creation: the user picks exactly one of six game types. The choice is
 * written into the CreateChamp object kept in Controller, and then the next creation step opens.
 * The object must already be in Controller when this screen opens, because onApply reads it back.
 * Selecting a view unchecks all six and then checks the one clicked, so they act like a radio
 * group.
 */
package su.priritia.linguacloud.fragments.teacher;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.view.SimpleGameTypeView;
import su.priritia.linguacloud.view.ToolbarView;

public class CreateChampGamesFragment extends BaseFragment {

    private static final String TAG = "CreateChampGamesFragment";

    private ToolbarView toolbar;
    private TextView done;
    private SimpleGameTypeView pair;
    private SimpleGameTypeView choose;
    private SimpleGameTypeView collect;
    private SimpleGameTypeView complete;
    private SimpleGameTypeView say;
    private SimpleGameTypeView hear;

    /**
     * Sentinel meaning nothing is chosen yet; onApply refuses to continue while curGame still
     * holds it.
     */
    private static final int NO_GAME = -1;
    private int curGame = NO_GAME; // игра ещё не выбрана

    private List<SimpleGameTypeView> checkedList;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.CREATE_CHAMP_01;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_champ_02, container, false);
        setViews(view);
        setToolbar();
        setStatesAndListeners();
        return view;
    }

    /**
     * Each view is bound to its game type before listeners are attached, so every callback
     * receives that view's type.
     */
    private void setStatesAndListeners() { // обработчик нажатий кнопок
        pair.setState(Consts.GameType.PAIR);
        choose.setState(Consts.GameType.CHOOSE);
        collect.setState(Consts.GameType.COLLECT);
        complete.setState(Consts.GameType.COMPLETE);
        say.setState(Consts.GameType.SAY);
        hear.setState(Consts.GameType.HEAR);
        // The list holds all six views, which lets one listener uncheck them all in a loop.
        checkedList = new ArrayList<>();
        checkedList.add(pair);
        checkedList.add(choose);
        checkedList.add(collect);
        checkedList.add(complete);
        checkedList.add(say);
        checkedList.add(hear);
        for (int i = 0; i < checkedList.size(); i++) {
            // finalI captures the index of the view that owns this listener, so the right one is
            // checked again after the reset.
            final int finalI = i;
            checkedList.get(i).setCheckedListener(new ICommand<Consts.GameType>() {
                @Override
                public void exec(Consts.GameType arg) {
                    // Unchecking every view first guarantees that at most one stays checked after
                    // any tap.
                    for (int q = 0; q < checkedList.size(); q++) {
                        checkedList.get(q).setChecked(false);
                    }
                    checkedList.get(finalI).setChecked(true);
                    // The numeric code from GameType.getType() is what is stored on CreateChamp in
                    // onApply.
                    curGame = arg.getType();
                    Log.v(TAG,"exec: "+curGame);
                }
            });
        }
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onApply();
            }
        });
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_create_champ_title_01);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
    }

    private void onApply() { // обработчик кнопки
        if (curGame == NO_GAME){
            toast(R.string.choose_something); // если не выбрана ни одна игра, выводим тост
        }else {
            // getCreateChamp() must return the object put there before this screen opened; only
            // the game type is set on it here.
            Controller.getInstance().getCreateChamp().setGameType(curGame);// передаем код выбранной игры
            switchFragment(Fragments.CREATE_CHAMP_02); // переходим на следующую страницу создания чемпионата
        }
        
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        done = (TextView) view.findViewById(R.id.tvDone);
        pair = (SimpleGameTypeView) view.findViewById(R.id.gtPair);
        choose = (SimpleGameTypeView) view.findViewById(R.id.gtChoose);
        collect = (SimpleGameTypeView) view.findViewById(R.id.gtCollect);
        complete = (SimpleGameTypeView) view.findViewById(R.id.gtComplete);
        say = (SimpleGameTypeView) view.findViewById(R.id.gtSay);
        hear = (SimpleGameTypeView) view.findViewById(R.id.gtHear);
    }

}

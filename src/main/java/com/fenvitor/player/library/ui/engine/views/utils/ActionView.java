/*
 * Turns a configured list of named actions into events on the general action bus. Instead of
 * drawing anything, it posts each name once, the first time the UI engine asks it for a view.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;

import java.util.ArrayList;
import java.util.List;

public class ActionView extends UIComponent {


	public static final String TYPENAME="action";
	private List<Action> actions;
	/**
	 * Guards against reposting when generateView runs again for the same instance.
	 */
	private boolean posted;

	public ActionView(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
		super(context, parent, fm, params, privateParams);
		actions = new ArrayList<>();
		List<UIObject> actionsUIObjects = getUIAttributeUIObjectListValue("actions",null);
		if (actionsUIObjects!=null){
			for (UIObject actionUIObject : actionsUIObjects){
				Action action = new Action();
				action.name = actionUIObject.getAttributeStringValue("name",null);
				// Entries without a "name" are dropped, so every stored action has a non-null name
				// to post.
				if (action.name!=null){
					actions.add(action);
				}
			}
		}

	}

	@Override
	public String getTYPENAME() {
		return TYPENAME;
	}

	public class Action {
		public String name;

	}

	public List<Action> getActions() {
		return actions;
	}

	@Override
	protected View generateView() {
		// The actions are posted once, when the screen that holds them is built.
		if (!posted) {
			// Set before the loop, so the guard is already closed while the names are being
			// posted.
			posted = true;
			for (Action action : actions) {
				GeneralActionBus.getInstance().post(action.name);
			}
		}
		// No view is returned, so this component contributes nothing visible.
		return null;
	}

}

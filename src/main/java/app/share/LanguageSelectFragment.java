/*
 * Lets the user pick content languages from a list passed in as JSON and returns the chosen ones
 * to the calling activity. getPreviousFragment parses the key_content argument, seeds
 * selectedLanguages from entries already marked selected and fills the adapter. Each tap then
 * updates selectedLanguages through selectListener, which enables the done button only while
 * something is selected. The done button runs getLegacyColor, which submits the codes to
 * ApiFacade.checkNames and, on success, returns the selection as JSON under key_items with
 * RESULT_OK.
 */
package app.share;

import app.share.TaskRunner.BackgroundTask;
import app.share.TaskRunner.TaskCallback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LanguageSelectFragment extends BaseFragment {
	private RecyclerView recyclerView;
	private LanguageSelectAdapter languageAdapter;
	private View doneButton;

	/**
	 * Holds references to the same Language objects that the adapter's list holds, so a flag
	 * flipped by the adapter is seen here as well.
	 */
	private List<Language> selectedLanguages = new ArrayList<>();

	private ItemListener selectListener = new ItemListener<Language>() {
		@Override
		public void onItemSelect(Language item) {
			updateSelection(item);
		}

		// Adds on select and removes on deselect, with contains checks so a repeated event neither
		// adds a duplicate nor removes anything twice.
		public void updateSelection(Language info) {
			if (info.isSelected() && !selectedLanguages.contains(info)) {
				selectedLanguages.add(info);
			}
			if (!info.isSelected() && selectedLanguages.contains(info)) {
				selectedLanguages.remove(info);
			}
			doneButton.setEnabled(selectedLanguages.size() > 0);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.content_language_fragment_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initTitleBar(view);
		initRecyclerView(view);
		getPreviousFragment();
	}

	private void initTitleBar(View view) {
		doneButton = view.findViewById(R.id.done);
		doneButton.setVisibility(View.VISIBLE);
		doneButton.setOnClickListener(v -> onDoneClick(v));

		BaseTitleBar titleBar = (BaseTitleBar) view.findViewById(R.id.title_bar);
		BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
				.showBack(true)
				.backClickListener(v -> onBackClick(v))
				.title(getResources().getString(R.string.settings_add_language))
				.build();
		titleBar.setConfig(config);
	}

	private void onDoneClick(View v) {
		getLegacyColor();
	}

	private void onBackClick(View v) {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	private void initRecyclerView(View view) {
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		languageAdapter = new LanguageSelectAdapter();
		languageAdapter.addFooterView(popFromStack());
		languageAdapter.setSelectListener(selectListener);
		recyclerView.setAdapter(languageAdapter);
	}

	private View popFromStack() {
		return View.inflate(getContext(), R.layout.common_foot_view_16dp, null);
	}

	/**
	 * Without arguments nothing is parsed, so the adapter gets an empty list and the done button
	 * stays disabled.
	 */
	private void getPreviousFragment() {
		TaskRunner.execute(new BackgroundTask() {
			List<Language> selected = new ArrayList<>();

			@Override
			public void doInBackground() {
				if (getArguments() != null) {
					String content = getArguments().getString("key_content");
					selected.addAll((List) AppContext.fromJson(content));
					selectedLanguages.clear();
					for (Language language : selected) {
						if (language.isSelected()) {
							selectedLanguages.add(language);
						}
					}
				}
			}

			@Override
			public void onPostExecute(Exception e) {
				languageAdapter.setData(new ArrayList<>(selected));
				doneButton.setEnabled(selectedLanguages.size() > 0);
			}
		});
	}

	/**
	 * Builds the code array for the request and a tracking map whose one language entry joins the
	 * codes with a trailing comma; for example, codes a and b give "a,b,".
	 */
	private void getLegacyColor() {
		String[] languages = new String[selectedLanguages.size()];
		Map map = new LinkedHashMap();
		for (int i = 0; i < languages.length; i++) {
			languages[i] = selectedLanguages.get(i).getCode();
			String temp = (String) map.get("language");
			if (temp != null) {
				temp = temp + selectedLanguages.get(i).getCode() + ",";
				map.put("language", temp);
			} else {
				map.put("language", selectedLanguages.get(i).getCode() + ",");
			}

		}
		ApiFacade.checkNames(languages, new Callback() {
			@Override
			public void onResult(Object result) {
				TaskRunner.execute(new TaskCallback() {
					@Override
					public void onComplete(Exception e) {
						// The activity may be gone when the response arrives; in that case no
						// result is set and nothing is finished.
						if (getActivity() != null) {
							Intent intent = new Intent();
							intent.putExtra("key_items", AppContext.toJson(selectedLanguages));
							getActivity().setResult(Activity.RESULT_OK, intent);
							AccountManager.getInstance().setLanguageCard(false, AccountManager.getInstance().getUid());
							getActivity().finish();
							BadgeManager.getInstance().notifyError();
						}
					}
				});
			}

			@Override
			public void onError(int progress, int total) {
				// On failure the screen stays open with the selection intact; only a toast is
				// shown.
				ToastUtils.show(R.string.language_none_chosen, 3000);
			}
		});
		// The click is tracked as soon as the request is sent, whatever the request's outcome.
		Tracker.clickVe(EventBuilder.of("/Setting")
				.append("/ContentLanguage").append("/Done").build(), null, map);
	}
}

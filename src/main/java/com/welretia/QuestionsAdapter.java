/*
 * Supplies a ViewPager with a welcome page at position 0 followed by one page per question, so
 * page n shows questions[n - 1]. Question pages are inflated once, filled by updateContent and
 * cached in views; the welcome page is inflated anew each time. Every answer button gets a
 * ProxyClickListener that reports its index and Answer to the shared AnswerClickListener, and the
 * welcome page's next button reports firstPageDismissed to the same listener.
 */
package com.welretia;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

class QuestionsAdapter extends PagerAdapter {

	private final Question[] questions;
	private final View[] views;
	private final AnswerClickListener listener;

	QuestionsAdapter(Question[] questions, AnswerClickListener listener) {
		this.questions = questions;
		this.views = new View[questions.length];
		this.listener = listener;
	}

	/**
	 * Binds up to three answer buttons to answers 0 to 2 of the question; a button missing from
	 * the layout is skipped and its answer is never read.
	 */
	private void updateContent(Question question, View view) {
		final int[] ids = new int[] { R.id.A1, R.id.A2, R.id.A3 };
		WindowHeader header = (WindowHeader) view
				.findViewById(R.id.questions_header);

		for (int i = 0; i < ids.length; ++i) {

			Button answerButton = (Button) view.findViewById(ids[i]);

			if (answerButton != null) {
				Answer answer = question.getAnswer(i);

				answerButton.setOnClickListener(new ProxyClickListener(answer,
						i, listener));
				answerButton.setText(answer.getText());
			}
		}

		header.setTitle(question.getQuestion());
	}

	/**
	 * Captures one button's answer and index so a single AnswerClickListener can tell the buttons
	 * apart.
	 */
	class ProxyClickListener implements View.OnClickListener {

		private final Answer answer;
		private final AnswerClickListener proxy;
		private final int position;

		ProxyClickListener(Answer answer, int position,
			AnswerClickListener proxy) {
			this.answer = answer;
			this.proxy = proxy;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			proxy.clicked(position, answer);
		}
	}
	
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = null;
        
        if (position == 0) {
        	view = inflater.inflate(R.layout.welcome_page, parent, false);
        	
        	TextView special = (TextView) view.findViewById(R.id.welcome_page_special_message);
        	Context ctxt = parent.getContext();
        	
        	if (special != null) {
            	special.setClickable(true);
            	special.setMovementMethod(LinkMovementMethod.getInstance());
            	// The welcome text is parsed as HTML, and LinkMovementMethod makes any links in it
            	// tappable.
            	special.setText(Html.fromHtml(ctxt.getString(R.string.welcome_special_text)));
        	}
        	
        	Button next = (Button) view.findViewById(R.id.welcome_page_next_button);
        	
        	if (next != null) {
        		next.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						listener.firstPageDismissed();
					}
				});
        	}
        	
        	setupWelcomePage(view);
        } else {
            // Positions are offset by one for the welcome page: position 3 uses views[2] and
            // questions[2], inflated only on its first visit.
            if (views[position - 1] == null) {
                views[position - 1] = inflater.inflate(R.layout.question_content, parent, false);
                updateContent(questions[position - 1], views[position - 1]);
            }
            view = views[position - 1];
        }
        
        parent.addView(view);

        return view != null ? view : inflater.inflate(R.layout.welcome_page, parent, false);
    }

    private void setupWelcomePage(View view) {
    	ListView list = (ListView) view.findViewById(R.id.welcome_page_list);
		
		if (list != null) {
			list.setAdapter(new WelcomeGuideAdapter(view.getContext()));
		}
	}
    
	@Override
	public int getCount() {
		// One extra page for the welcome screen, so 5 questions give 6 pages.
		return questions.length + 1;
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		// instantiateItem returns the page view itself as the key, so equality is the match.
		return view.equals(object);
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		container.removeView((View) object);
	}
}

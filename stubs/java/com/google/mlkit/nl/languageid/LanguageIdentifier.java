package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.i18n.LdLocale;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for ML Kit's language identifier (not served): the optimaize language-detector names
 * the text's language off the main thread; "und" when it cannot tell.
 */
public class LanguageIdentifier {
    public static final String UNDETERMINED_LANGUAGE_TAG = "und";

    private final Executor executor = Executors.newSingleThreadExecutor();
    private LanguageDetector detector;

    LanguageIdentifier() {
    }

    public Task<String> identifyLanguage(String text) {
        return Tasks.call(executor, () -> {
            if (text.trim().isEmpty()) {
                return UNDETERMINED_LANGUAGE_TAG;
            }
            if (detector == null) {
                detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
                        .withProfiles(new LanguageProfileReader().readAllBuiltIn()).build();
            }
            com.google.common.base.Optional<LdLocale> locale =
                    detector.detect(CommonTextObjectFactories.forDetectingOnLargeText().forText(text));
            return locale.isPresent() ? locale.get().getLanguage() : UNDETERMINED_LANGUAGE_TAG;
        });
    }
}

package app.recordings

/** The events of the recordings screen's stream. */
sealed class Event {
    class InitForScreenRecord : Event()
    object InitForSelfPlayer : Event()
    object InitForSelfTrimmer : Event()
    class OpenSelfPlayer : Event()
    class OpenSelfTrimmer : Event()
    object ShowAllowPassCodeFragment : Event()
    object ShowSetPasscodeFragment : Event()
    object ShowSetSecurityAnswerFragment : Event()
    object ToAllowPassCodeFragment : Event()
    class ToAppAnimationsFragment : Event()
    class ToAudioFragment : Event()
    class ToEditFragment : Event()
    class ToGestureFragment : Event()
    class ToQualityFragment : Event()
    object ToRecordingsScreenFragment : Event()
    class ToRenameScreenFragment : Event()
    object ToSelfPlayerFragment : Event()
    object ToSelfTrimmerFragment : Event()
    object ToSetPasscodeFragment : Event()
    object ToSetSecurityAnswerFragment : Event()
    object ToSettingsScreenFragment : Event()
    object ToSplashFragment : Event()
    class ShowToast : Event()
    class ToTrimScreenFragment : Event()
}

/*
 * ActivationFragment keeps one ActivationPresenter for its whole life and binds it to each new
 * view. onViewCreated looks up the widgets, wires the buttons, gesture view and fingerprint dialog
 * to presenter calls, and then binds with set(this). The presenter drives the screen back through
 * showStep, showStatus, showMessage, showAuthentication and finishWithResult. onDestroyView
 * unbinds with clear(), and onDestroy ends the presenter with release(). Because the lateinit
 * views are assigned only in onViewCreated, an ActivationView call before the first view exists
 * would throw.
 */
package com.lordador.securityapp.app.ui.activation

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.launch.LaunchWorkflow
import app.ui.activation.mvp.actions.ActivationView
import app.ui.gesture.StatusCallback
import com.lordador.securityapp.R
import com.lordador.securityapp.app.components.gesture.GestureView
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.fingerprint.FingerprintHandler
import com.lordador.securityapp.app.ui.activation.mvp.ActivationPresenter
import com.lordador.securityapp.app.ui.activation.mvp.ActivationPresenter.Step
import org.parceler.Parcels

/**
 * The steps of the activation on one screen: the parts of the current step are shown, the others
 * hidden. The user's input goes to the presenter, which answers through ActivationView. The
 * instance is retained, so the presenter and its running requests outlive a configuration change.
 */
class ActivationFragment : Fragment(), ActivationView, StatusCallback,
    ActivationFingerprintDialogFragment.ActivationFingerprintDialogFragmentListener {

    /**
     * This is created once per instance, not once per view. Since the instance is retained, the
     * same presenter, with its step and running requests, serves every view built after a
     * rotation.
     */
    val presenter = ActivationPresenter(FingerprintHandler.sharedInstance)

    /**
     * These are assigned anew in every onViewCreated. Reading one before the first assignment
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var messageTextView: TextView
    private lateinit var errorTextView: TextView
    private lateinit var progressLayout: View
    private lateinit var statusTextView: TextView
    private lateinit var nextButton: Button
    private lateinit var loginLayout: View
    private lateinit var disposerNumberEditText: EditText
    private lateinit var pinEditText: EditText
    private lateinit var waitingProgressBar: View
    private lateinit var gestureView: GestureView
    private lateinit var retryButton: Button
    private lateinit var codeLayout: View
    private lateinit var codeEditText: EditText
    private lateinit var modeLayout: View
    private lateinit var modeFingerprintButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, a configuration change would build a new fragment and a new presenter, and
        // the current step would be lost.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_activation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        messageTextView = view.findViewById(R.id.activationMessageTextView)
        errorTextView = view.findViewById(R.id.activationErrorTextView)
        progressLayout = view.findViewById(R.id.activationProgressLayout)
        statusTextView = view.findViewById(R.id.activationStatusTextView)
        nextButton = view.findViewById(R.id.activationNextButton)
        loginLayout = view.findViewById(R.id.activationLoginLayout)
        disposerNumberEditText = view.findViewById(R.id.activationDisposerNumberEditText)
        pinEditText = view.findViewById(R.id.activationPinEditText)
        waitingProgressBar = view.findViewById(R.id.activationWaitingProgressBar)
        gestureView = view.findViewById(R.id.activationGestureView)
        retryButton = view.findViewById(R.id.activationRetryButton)
        codeLayout = view.findViewById(R.id.activationCodeLayout)
        codeEditText = view.findViewById(R.id.activationCodeEditText)
        modeLayout = view.findViewById(R.id.activationModeLayout)
        modeFingerprintButton = view.findViewById(R.id.activationModeFingerprintButton)

        // Welcome leads to the login; the migration hint to the step after it.
        nextButton.setOnClickListener {
            if (presenter.step == Step.Welcome) presenter.step = Step.Login else presenter.goToNextStep()
        }
        view.findViewById<Button>(R.id.activationLoginButton).setOnClickListener {
            // The disposer number is trimmed, but the PIN is sent exactly as typed, spaces
            // included.
            presenter.login(disposerNumberEditText.text.toString().trim(), pinEditText.text.toString())
        }
        gestureView.gestureViewListener = this
        retryButton.setOnClickListener {
            // Retry hides itself, removes the error and returns the gesture view to the same
            // cleared, input-taking state that a gesture step starts with.
            setRetryEnabled(false)
            clearMessage()
            gestureView.updateInputState(false)
        }
        view.findViewById<Button>(R.id.activationCodeButton).setOnClickListener {
            presenter.activate(codeEditText.text.toString().trim())
        }
        view.findViewById<Button>(R.id.activationModeGestureButton).setOnClickListener { presenter.chooseGestureMode() }
        modeFingerprintButton.setOnClickListener { presenter.chooseFingerprintMode() }

        // Binding chooses the first step; a presenter that already has one keeps it, and it is
        // shown again here.
        presenter.set(this)
        if (presenter.step != Step.None) showStep(presenter.step)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() runs on every view destruction, including rotations, while release() in
        // onDestroy runs only when the retained fragment itself goes away.
        presenter.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.release()
    }

    override fun showStep(step: ActivationPresenter.Step) {
        // Progress, error and retry are reset first, so a new step never inherits the status or
        // error of the one before it.
        hideProgress()
        clearMessage()
        setRetryEnabled(false)
        // The presenter's message wins. Without one, only Welcome gets a default text; for
        // example, Login with a null message shows "".
        messageTextView.text = presenter.getStepMessage()
            ?: if (step == Step.Welcome) getString(R.string.activation_welcome_info) else ""

        // Each step shows at most one input block. Welcome and Migration20Hint share the next
        // button, the two gesture steps share the gesture view, and WaitingForActivation shows
        // only the spinner.
        nextButton.visibility = visibleIf(step == Step.Welcome || step == Step.Migration20Hint)
        loginLayout.visibility = visibleIf(step == Step.Login)
        waitingProgressBar.visibility = visibleIf(step == Step.WaitingForActivation)
        gestureView.visibility = visibleIf(step == Step.Gesture || step == Step.GestureConfirmation)
        codeLayout.visibility = visibleIf(step == Step.ActivationCode)
        modeLayout.visibility = visibleIf(step == Step.AuthenticationMode)

        // A PIN typed earlier is wiped each time the login step is shown, while the disposer
        // number is kept.
        if (step == Step.Login) pinEditText.setText("")
        // Each gesture step starts with a cleared pattern that takes input.
        if (step == Step.Gesture || step == Step.GestureConfirmation) gestureView.updateInputState(false)
        if (step == Step.AuthenticationMode) {
            // Fingerprint can be chosen only while the handler reports Available, whereas the
            // gesture button is never disabled here.
            modeFingerprintButton.isEnabled = presenter.fingerprintState == FingerprintHandler.State.Available
        }

        // Steps without a title, such as None, leave the toolbar title unchanged.
        titleFor(step)?.let { showTitle(it) }
        showStepCounter(step)
    }

    /**
     * The toolbar shows "step x of y" with its progress line, for the steps the presenter counts.
     */
    private fun showStepCounter(step: Step) {
        // Outside ActivationActivity nothing is touched, not even the subtitle.
        val activity = activity as? ActivationActivity ?: return
        val total = presenter.getTotalSteps()
        // The counter appears only when the presenter counts steps, the step is in its list and
        // the step is not the migration hint. Every other step hides the subtitle.
        if (total > 0 && step != Step.Migration20Hint && presenter.steps.contains(step)) {
            val index = presenter.getStepIndex()
            activity.toolbarSubTitleTextView.text = getString(R.string.activation_step_counter, index, total)
            activity.toolbarSubTitleTextView.visibility = View.VISIBLE
            // toFloat avoids integer division. For example, index 2 of 4 animates to 0.5, whereas
            // 2 / 4 on Ints would give 0.
            activity.toolbarProgressView.animateProgress(index.toFloat() / total, true)
        } else {
            activity.toolbarSubTitleTextView.visibility = View.GONE
        }
    }

    private fun titleFor(step: Step): Int? = when (step) {
        Step.Welcome -> R.string.activation_title_welcome
        Step.Login -> R.string.activation_title_login
        Step.WaitingForActivation -> R.string.activation_title_waiting
        Step.Gesture -> R.string.activation_title_gesture
        Step.GestureConfirmation -> R.string.activation_title_gesture_confirmation
        Step.ActivationCode -> R.string.activation_title_code
        Step.AuthenticationMode -> R.string.activation_title_mode
        Step.Migration20Hint -> R.string.activation_title_migration
        else -> null
    }

    private fun visibleIf(visible: Boolean) = if (visible) View.VISIBLE else View.GONE

    /**
     * Ends the activation with the result code; the errors, when given, go back parcelled under
     * LaunchWorkflow.EXTRA_ERRORS.
     */
    override fun finishWithResult(resultCode: Int, errors: Errors?) {
        // A detached fragment sets no result and finishes nothing.
        val activity = activity ?: return
        val data = Intent()
        if (errors != null) data.putExtra(LaunchWorkflow.EXTRA_ERRORS, Parcels.wrap(errors))
        activity.setResult(resultCode, data)
        activity.finish()
    }

    override fun showMessage(content: String) {
        // A message hides the status progress, and showStatus clears the message, so at most one
        // of them is visible.
        hideProgress()
        errorTextView.text = content
        errorTextView.visibility = View.VISIBLE
    }

    override fun showTitle(stringResource: Int) {
        (activity as? ActivationActivity)?.toolbarTitleTextView?.setText(stringResource)
    }

    /**
     * Only the status block changes; the current step's input blocks stay as they were.
     */
    override fun showStatus(progressResource: Int) {
        clearMessage()
        statusTextView.setText(progressResource)
        progressLayout.visibility = View.VISIBLE
    }

    override fun setRetryEnabled(retryEnabled: Boolean) {
        retryButton.visibility = visibleIf(retryEnabled)
    }

    override fun hideProgress() {
        progressLayout.visibility = View.GONE
    }

    /**
     * Shows the fingerprint dialog; its value comes back in onFingerprintEntered.
     */
    override fun showAuthentication() {
        hideProgress()
        // The target fragment lets the dialog reach this listener, and the tag lets
        // onFingerprintEntered find the dialog again to dismiss it.
        val dialog = ActivationFingerprintDialogFragment()
        dialog.setTargetFragment(this, 0)
        dialog.show(requireFragmentManager(), FINGERPRINT_DIALOG_TAG)
    }

    /**
     * Clears the message shown for the step.
     */
    override fun clearMessage() {
        errorTextView.text = ""
        errorTextView.visibility = View.GONE
    }

    override fun onFingerprintEntered(fingerprintValue: String) {
        (fragmentManager?.findFragmentByTag(FINGERPRINT_DIALOG_TAG) as? ActivationFingerprintDialogFragment)?.dismissDialog()
        presenter.onFingerprintEntered(fingerprintValue)
    }

    /**
     * A pattern of size 0 is the start of a new one; a finished pattern goes to the presenter for
     * the gesture step it belongs to.
     */
    override fun onGestureDrawn(gesture: String, length: Int) {
        if (length == 0) {
            clearMessage()
            return
        }
        // Patterns drawn in any other step are ignored.
        when (presenter.step) {
            Step.Gesture -> presenter.onGestureEntered(gesture, length)
            // Confirmation passes only the pattern, not its length.
            Step.GestureConfirmation -> presenter.onGestureConfirmed(gesture)
            else -> {}
        }
    }

    override fun onGestureCleared() {
    }

    companion object {
        /**
         * Both showAuthentication and the dismissal in onFingerprintEntered use this tag, so they
         * must agree on it.
         */
        const val FINGERPRINT_DIALOG_TAG = "activationFingerprintDialog"
    }
}

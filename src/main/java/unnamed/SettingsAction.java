/*
 * Command that, when executed, hands the listener's settings controller to that controller's own
 * settings callback.
 */
package unnamed;

public class SettingsAction extends Command {

	public final SettingsController.Listener listener;
	
	public SettingsAction(SettingsController.Listener listener, String title, Object... args){
        super(title, args);
		this.listener = listener;
	}
	
	@Override
    public void execute(){
		// The controller is read at execute time, not stored in the constructor.
		SettingsController controller = listener.controller;
		controller.settingsCallback.onSettings(controller);
	}
}

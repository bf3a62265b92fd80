/*
 * Lists the kinds of SSH credential change reported in telemetry events, each paired with a
 * lowercase mode string.
 */
package t3.eldanex.gui.ssh.credential;

public enum CredentialAction {
  CREATE("create"),
  UPDATE("update"),
  REMOVE("remove"),
  ASSIGN("assign");

  final String mode;

  CredentialAction(String mode) {
    this.mode = mode;
  }
}

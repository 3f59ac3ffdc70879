/*
 * Shows a running BaseThread in a dialog with a log pane, progress bar, status label and cancel
 * button. The constructor builds and centers the dialog, starts the thread, then starts a 100 ms
 * Swing timer whose listener copies the status text, drained messages and progress counters into
 * the components on the event thread. Once the thread is no longer alive, the listener stops the
 * timer, copies the last messages and hides the dialog. Cancel only asks the thread to stop, so
 * closing still waits for the thread to end.
 */
package utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.Timer;

/**
 * Visualize BaseThread state and access to it including interrupting BaseThread execution
 * <p> Includes ProgressBar, which is configured with methods in BaseThread. Log line, which is filled with BaseThread.msg. And another status line.
 * Single instance is designed to run the only thread!
 */
public class ThreadVisualizer extends JDialog{

    /**
     * Set in the constructor before the timer starts, so the listener never reads it as null.
     */
    private BaseThread thread;
    //  must be instance properties instead of static because different threads may use the dialog
    private Timer timer;

    /**
     * Sets visualized values in ProgressBar
     */
    private void fillProgressBar(){
        // Maximum is set before value because the progress bar's model clamps the value to its
        // current range.
        int current = thread.getCurrent();
        int total = thread.getTotal();

        progressBar.setMaximum(total);
        progressBar.setValue(current);
    }

    /**
     * Timer listener. Retrieves actual data from BaseThread instance and closes the dialog when it finishes
     */
    ActionListener timerListner = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent ae) {
            // thread.msg.getList clears the shared list, so each message is appended to the log
            // only once.
            if (thread.isAlive()){
                status.setText(thread.getStatusMsg());
                ArrayList<String> messages = thread.msg.getList();
                for (String s : messages)
                    addLog(s);
                fillProgressBar();
            }else{
                // Stopped before the final drain so no later tick runs; the drain still catches
                // messages added after the previous tick.
                timer.stop();
                ArrayList<String> messages = thread.msg.getList();
                for (String s : messages)
                    addLog(s);

                status.setText("");
                fillProgressBar();
                // Hides the dialog; for a modal dialog this ends the blocking setVisible(true)
                // call in the constructor.
                closeDialog();
            }
        }};

    /**
     * Closes dialog
     */
    private void closeDialog()
    {
        setVisible(false);
    }

    /**
     * Initializes dialog for given thread
     * @param thread
     */
    public ThreadVisualizer(java.awt.Frame parent, boolean modal, BaseThread thread) {
        super(parent, modal);
        initComponents();
        MyFuncs.setLocationCenter(this);

        this.thread = thread;
        // Fires every 100 ms on the event-dispatch thread; it must start only after initComponents
        // has built the components the listener writes to.
        timer = new Timer(100, timerListner);
        this.thread.start();
        timer.start();
        // For a modal dialog this call blocks until the dialog is hidden.
        setVisible(true);
    }

    /**
     * Adds string to the log
     * @param str
     */
    private void addLog(String str){
        // Rebuilds the whole text on each call, ending each message with a newline.
        String temp = Log.getText();
        temp = temp+str+"\n";
        Log.setText(temp);
    }

    private void initComponents() {

        progressBar = new JProgressBar();
        status = new JLabel();
        btnCancel = new JButton();
        jScrollPane1 = new JScrollPane();
        Log = new JTextPane();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Обработка");

        status.setText("Статус обработки");

        btnCancel.setText("Отмена");
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        jScrollPane1.setViewportView(Log);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 495, Short.MAX_VALUE)
                    .addComponent(status, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 495, Short.MAX_VALUE)
                    .addComponent(progressBar, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 495, Short.MAX_VALUE)
                    .addComponent(btnCancel))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 106, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(status)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnCancel))
        );

        // pack sets the preferred size, which setLocationCenter then reads to center the dialog.
        pack();
    }

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // Only raises the stop request; the dialog stays open until the timer sees that the thread
        // is no longer alive.
        thread.setStopTrue();
    }

    private javax.swing.JTextPane Log;
    private javax.swing.JButton btnCancel;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JLabel status;
}

package fr.quanenix.agriculture.orion.report;

import fr.quanenix.agriculture.ors.IReport;
import fr.quanenix.agriculture.ors.InvalidRequestException;
import fr.quanenix.agriculture.ors.ReportRequest;
import fr.quanenix.agriculture.stubs.report.PlainReportServer;

/**
 * Le serveur de rapports remplaçant, qui met 50 ms à produire le rapport : les temps que mesure le programme ne sont
 * pas nuls.
 */
public class SlowPlainReportServer extends PlainReportServer {

    static final long DELAY_MILLIS = 50;

    @Override
    public IReport process(ReportRequest request) throws InvalidRequestException {
        try {
            // The delay makes the measured durations at least 50 ms.
            Thread.sleep(DELAY_MILLIS);
        } catch (InterruptedException e) {
            // Interruption is not rethrown. The flag is restored and the report is still produced,
            // only with a shorter delay.
            Thread.currentThread().interrupt();
        }
        return super.process(request);
    }
}

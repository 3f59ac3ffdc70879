package report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ir.Cache;
import ir.CacheEntity;
import ir.MapCache;
import ir.StubServer;
import utils.StateShower;
import utils.SwingFinder;

class SessionsViewerTest {

    @Test
    void statsRequestFetchesMissingCountsIntoSliceAndGroupReport(@TempDir File temp) throws Exception {
        Process stub = StubServer.start();
        try {
            SessionContainer session = SessionContainer.initForPath(new File(temp, "session_2015-01-02_10.00.00"));
            String report = "query_1_[dom]_[krysha].xml";
            Files.copy(Paths.get("src/test/resources/report", report), new File(session.getSessionFolder(), report).toPath());
            MapCache cache = new MapCache();
            cache.reportResult(new CacheEntity.ID(List.of("крыша")), 2);
            List<ReportQueryProvider> reports = new ArrayList<>(new XMLReportManager(session).readReports());
            session.saveSlice(Cache.Slice.create(reports, cache));
            assertEquals(2, session.readSlice().getNotAvailable().size());

            SessionsViewer viewer = new SessionsViewer(new StateShower() {
                public void addMsg(String msg) { }
                public void setMsg(String str) { }
            }, cache, temp);
            JTable table = SwingFinder.find(viewer, JTable.class);
            SwingFinder.onEdt(() -> table.getModel().setValueAt(true, 0, 0));
            SwingFinder.onEdt(() -> SwingFinder.button("Запрос статистики").doClick());
            for (int i = 0; i < 300 && !session.groupReportFile().exists(); i++) {
                Thread.sleep(100);
            }

            Cache.Slice slice = session.readSlice();
            assertTrue(slice.getNotAvailable().isEmpty());
            assertEquals(1, slice.get(new CacheEntity.ID(List.of("крыша"), List.of("дом"))));
            List<RUnitDocsStats> units = new XMLReportManager(session).readGroupReport().get(0).getUnitsWithStats();
            assertEquals(List.of(1, 0), List.of(units.get(0).getDocsCount(), units.get(1).getDocsCount()));
        } finally {
            stub.destroy();
        }
    }
}

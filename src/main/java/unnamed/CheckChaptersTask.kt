/*
 * Wraps a job service and its job parameters in a Runnable that, when run, passes both to
 * CheckNewChaptersJobService.checkNewChapters.
 */
package unnamed

import android.app.job.JobParameters
import net.pelnolin.ranobe.service.CheckNewChaptersJobService

class CheckChaptersTask(
    private val service: CheckNewChaptersJobService,
    private val parameters: JobParameters
) : Runnable {

    override fun run() {
        CheckNewChaptersJobService
            .checkNewChapters(service, parameters)
    }

}

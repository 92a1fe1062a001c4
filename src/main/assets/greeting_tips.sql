INSERT INTO GREETINGS_TIP (CATEGORY, TIP, TIP_ES) VALUES ('Move', 'A short walk every day keeps your joints moving.', 'Un paseo corto cada día mantiene tus articulaciones en movimiento.');
INSERT INTO GREETINGS_TIP (CATEGORY, TIP, TIP_ES) VALUES ('Move', 'Take the stairs instead of the lift when you can.', 'Sube por las escaleras en lugar del ascensor cuando puedas.');
INSERT INTO GREETINGS_TIP (CATEGORY, TIP, TIP_ES) VALUES ('Physical therapy', 'Do your exercises slowly and stop if they hurt.', 'Haz tus ejercicios despacio y para si te duelen.');
INSERT INTO GREETINGS_TIP (CATEGORY, TIP, TIP_ES) VALUES ('Symptoms', 'Write down your pain every day to see how it changes.', 'Anota tu dolor cada día para ver cómo cambia.');
INSERT INTO GREETINGS_TIP (CATEGORY, TIP, TIP_ES) VALUES ('Lifestyle', 'Sleeping well helps your body recover.', 'Dormir bien ayuda a tu cuerpo a recuperarse.');
INSERT INTO GREETINGS_TIP (CATEGORY, TIP, TIP_ES) VALUES ('Weight', 'Weigh yourself at the same time of day.', 'Pésate siempre a la misma hora del día.');
